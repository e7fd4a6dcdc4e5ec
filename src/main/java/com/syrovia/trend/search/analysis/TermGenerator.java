/*
 * Post-processes a map of candidate terms and their weights. It merges variant spellings into one
 * representative, drops stop words and scales weights. Setters switch individual passes on in a
 * bit mask. generate then runs the enabled passes on the same TermItemVector in a fixed order:
 * synonyms, English-Korean equivalents, sound keys, chunk order, similar nouns, stop-word removal,
 * dictionary weights and chunk-count weights. Merging passes move weight onto one term and mark
 * absorbed terms with -1, so passes that skip non-positive weights ignore them. Dictionaries are
 * fetched by instance name, with an optional second pass over the "default" dictionaries when the
 * instance is configured to inherit.
 */
package com.syrovia.trend.search.analysis;

import com.syrovia.trend.common.TermItemVector;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.dictionary.EngKorSearcher;
import com.syrovia.trend.dictionary.ReloadableDictionary;
import com.syrovia.trend.dictionary.StopWordChecker;
import com.syrovia.trend.dictionary.SynonymsChecker;
import com.syrovia.trend.dictionary.WeightTermChecker;
import com.syrovia.trend.search.UserStopWordDetector;
import com.syrovia.trend.util.IN2TrendProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class TermGenerator {
	/**
	 * Bit mask of enabled passes: bit 0 stop words, 1 synonyms, 2 cross words, 3 soundex, 4 chunk
	 * order, 5 similarity, 6 term weight list. generate tests these bits as the values 1, 2, 4, 8,
	 * 16, 32 and 64.
	 */
	private long UseDicFlag = 0;
	/**
	 * Multipliers indexed by chunk count minus one; null leaves the chunk-count pass off.
	 */
	private int[] chunkCountWeight = null;
	/**
	 * Thresholds handed to SimilarNounDetector.removeSimilarRules by the similarity pass.
	 */
	private static final double SIM_RATE = 0.59;
	private static final double SIM_WORD = 0.67;
	/**
	 * Selects the dictionary set to load; any value other than "default" may also pull in the
	 * default dictionaries, depending on the inherit property.
	 */
	private String DictionaryInstance = "default";

	public void setInstance( String DictionaryInstance ) {
		this.DictionaryInstance = DictionaryInstance;
	}

	/**
	 * Each of these setters sets or clears its own bit of UseDicFlag, so passes can be toggled
	 * independently and in any order before generate.
	 */
	public void setUseStopWord( boolean useStopWord ) {
		if ( useStopWord == true )
			UseDicFlag |= ( 1 << 0 );
		else
			UseDicFlag &= ~( 1 << 0 );
	}

	public void setUseSynonym( boolean useSynonym ) {
		if ( useSynonym == true )
			UseDicFlag |= ( 1 << 1 );
		else
			UseDicFlag &= ~( 1 << 1 );
	}

	public void setUseCrossWord( boolean useCrossWord ) {
		if ( useCrossWord == true )
			UseDicFlag |= ( 1 << 2 );
		else
			UseDicFlag &= ~( 1 << 2 );
	}

	public void setUseSoundex( boolean useSoundex ) {
		if ( useSoundex == true )
			UseDicFlag |= ( 1 << 3 );
		else
			UseDicFlag &= ~( 1 << 3 );
	}

	public void setUseChunkorder( boolean useChunkorder ) {
		if ( useChunkorder == true )
			UseDicFlag |= ( 1 << 4 );
		else
			UseDicFlag &= ~( 1 << 4 );
	}

	public void setUseSimilarity( boolean useSimilarity ) {
		if ( useSimilarity == true )
			UseDicFlag |= ( 1 << 5 );
		else
			UseDicFlag &= ~( 1 << 5 );
	}

	public void setUseTermWeightList( boolean useTermWeightList ) {
		if ( useTermWeightList == true )
			UseDicFlag |= ( 1 << 6 );
		else
			UseDicFlag &= ~( 1 << 6 );
	}
	/**
	 * A null argument keeps the current multipliers. The array is stored as given, so later
	 * changes to it by the caller affect later runs. Calling with no arguments stores an empty
	 * array, which leaves every weight unchanged because split never yields zero chunks.
	 */
	public void setChunkCountWeight(int... weight) {
		if(weight != null){
			this.chunkCountWeight = weight;
		}
	}

	/**
	 * Works in place and returns the same vector. Merging runs before stop-word removal, so a stop
	 * word's weight can already have been added to another term before it is removed. The
	 * dictionary and chunk-count multipliers run last and scale the merged totals.
	 */
	public TermItemVector generate( TermItemVector CandiDateTerms ) {

		if ( ( UseDicFlag & 2 ) != 0 )
			analyzeSynonym( CandiDateTerms );
		if ( ( UseDicFlag & 4 ) != 0 )
			analyzeCrossWord( CandiDateTerms );
		if ( ( UseDicFlag & 8 ) != 0 )
			analyzeSoundex( CandiDateTerms );
		if ( ( UseDicFlag & 16 ) != 0 )
			analyzeChunkOrder( CandiDateTerms );
		// Besides the top-5000 cut, this pass sets any term of weight 2 or less to -1, even when
		// it has no similar noun.
		if ( ( UseDicFlag & 32 ) != 0 )
			analyzeSimilarity( CandiDateTerms, 5000, 2 ); // 가중치 상위 5000개를 넘는 단어는 유사어 분석에서 제외한다.

		if ( ( UseDicFlag & 1 ) != 0 )
			OmitStopWord( CandiDateTerms );

		if ( ( UseDicFlag & 64 ) != 0 )
			WeightTerm( CandiDateTerms );
		
		if(chunkCountWeight != null) {
			ChunkCountWeight( CandiDateTerms );
		}

		return CandiDateTerms;
	}

	// 형태소 분석 이후 청크 단어수에 따른 가중치 추가
	private void ChunkCountWeight( TermItemVector CandiDateTerms ) {
		Set<Entry<String, TermResultItem>> entrySet =  CandiDateTerms.entrySet();
		for(Entry<String, TermResultItem> entry : entrySet) {
			TermResultItem term = entry.getValue();
			if( term.getWeight() > 0) {
				// The backslash escapes the delimiter so that a regex metacharacter used as the
				// delimiter is matched literally. Example with multipliers {1, 2, 4}: a two-chunk
				// term of weight 3 becomes 6, while a four-chunk term exceeds the array and keeps
				// its weight.
				String[] sp = term.getTerm().split("\\" + IN2TrendProperties.mChunkDelimiter);
				if(sp.length <= chunkCountWeight.length) {
					term.setWeight( term.getWeight() * chunkCountWeight[sp.length-1]);	
				}
			}
		}
		
	}

	private void WeightTerm( TermItemVector CandiDateTerms ) {
		String instance = DictionaryInstance;
		weightTermInstance( CandiDateTerms, instance );

		boolean defaultInherit = isDefaultInherit( instance );

		// When inheriting, a term listed in both dictionaries is multiplied twice; for example, 2
		// × 1.5 × 1.5 gives 4.5.
		if ( defaultInherit == true )
			weightTermInstance( CandiDateTerms, "default" );
	}

	private void weightTermInstance( TermItemVector CandiDateTerms, String instance ) {
		WeightTermChecker weightterm = ReloadableDictionary.getInstance( instance, WeightTermChecker.class );
		Set<Entry<String, TermResultItem>> entrySet = CandiDateTerms.entrySet();

		for ( Entry<String, TermResultItem> entry : entrySet ) {
			TermResultItem term = entry.getValue();

			if ( term.getWeight() > 0 ) {
				double tw = weightterm.getTermWeight( term.getTerm() );
				// Only factors above 1 are applied, so the list can raise a weight but never lower
				// it.
				if ( tw > 1 )
					term.setWeight( term.getWeight() * tw );
			}
		}		
	}

	private void OmitStopWord( TermItemVector candiDateTerms ) {
		String instance = DictionaryInstance;		
		OmitStopWordInstance( candiDateTerms, instance );
		boolean defaultInherit = isDefaultInherit( instance );
		if ( defaultInherit == true )
			OmitStopWordInstance( candiDateTerms, "default" );
	}

	private void OmitStopWordInstance( TermItemVector candiDateTerms, String instance ) {
		StopWordChecker stopword = ReloadableDictionary.getInstance( instance, StopWordChecker.class );
		Set<String> terms = candiDateTerms.keySet();
		// Matches are gathered first and removed afterwards, so the key set is not altered while
		// the loop walks it.
		Set<String> removeTerms = new HashSet<>();

		for ( String term : terms ) {
			if ( isStopWord( stopword, term, instance ) )
				removeTerms.add( term );
		}

		for ( String term : removeTerms ) {
			candiDateTerms.remove( term );
		}		
	}

	private boolean isDefaultInherit( String instance ) {
		boolean defaultInherit;

		// Tests the configured DictionaryInstance rather than the argument; the default instance
		// has nothing to inherit. Otherwise only a property value that parses as true, ignoring
		// case, enables inheritance, and a missing property means false.
		if ( DictionaryInstance.equals( "default" ) )
			defaultInherit = false;
		else {
			IN2TrendProperties prop = IN2TrendProperties.getInstance();
			String tStr = prop.getPropertyTrim( "DIC.INSTANCE." + instance + ".USE_INHERIT" );
			defaultInherit = false;

			if ( tStr != null ) {
				defaultInherit = Boolean.parseBoolean( tStr );
			}
		}

		return defaultInherit;
	}

	private boolean isStopWord( StopWordChecker checker, String term, String instance ) {
		boolean stopword = false;
		// The cache is keyed by term and the checker's instance, so the inherited default pass
		// does not read what the instance's own pass cached.
		StopwordCache.StopwordResult cacheResult = StopwordCache.hasStopwordCheckResult( term, instance );
		// The dictionary and the user pattern rules are consulted only on a cache miss, and either
		// outcome is saved so that repeated terms skip both lookups.
		if ( cacheResult == StopwordCache.StopwordResult.NO_SEARCH ) {
			stopword = checker.isStopWord( term ) || UserStopWordDetector.isPatternSearchStopWord( term, instance );
			StopwordCache.saveResult( term, instance, stopword );
		} 
		else if ( cacheResult == StopwordCache.StopwordResult.STOPWORD )
			stopword = true;

		return stopword;
	}

	private void analyzeSynonym( TermItemVector CandiDateTerms ) {
		String instance = DictionaryInstance;
		analyzeSynonymInstance( CandiDateTerms, instance );
		boolean defaultInherit = isDefaultInherit( instance );
		if ( defaultInherit == true )
			analyzeSynonymInstance( CandiDateTerms, "default" );
	}

	private void analyzeSynonymInstance( TermItemVector CandiDateTerms, String instance ) {
		SynonymsChecker synonyms = ReloadableDictionary.getInstance( instance, SynonymsChecker.class );
		// Keys are copied to an array because the loop can add representatives with put, which
		// would otherwise change the key set during iteration.
		String[] keySet = CandiDateTerms.keySet().toArray( new String[0] );

		for ( String feature : keySet ) {
			String represent = synonyms.getSynonyms( feature );
			if ( represent != null ) {
				double originValue = CandiDateTerms.getWeight( feature );
				double representValue = CandiDateTerms.getWeight( represent );
				// Example: a feature of weight 3 whose representative has 5 leaves the
				// representative at 8 and the feature at -1. If the representative is absent or
				// not positive, it is replaced by a new item of weight 3. Features at zero or
				// below are left alone.
				if ( originValue > 0 ) {
					if ( representValue > 0 ) {
						CandiDateTerms.setWeight( represent, originValue + representValue );
						CandiDateTerms.setWeight( feature, -1F );
					}
					else {
						CandiDateTerms.put( represent, new TermResultItem( represent, originValue ) );
						CandiDateTerms.setWeight( feature, -1F );
					}
				}
			}
		}
	}

	private void analyzeCrossWord( TermItemVector CandiDateTerms ) {
		// Always reads the default dictionary, whatever DictionaryInstance is.
		EngKorSearcher searcher = ReloadableDictionary.getInstance( "default", EngKorSearcher.class );
		HashSet<String> synsSets = new HashSet<String>();

		Set<Entry<String, TermResultItem>> entrySet = CandiDateTerms.entrySet();
		for ( Entry<String, TermResultItem> entry : entrySet ) {
			String key = entry.getKey();
			TermResultItem term = entry.getValue();
			double newWeight = term.getWeight();
			// Each equivalent found for an earlier key is recorded in synsSets and skipped later,
			// so a pair merges once, toward whichever key the map yields first. Example: a key of
			// weight 4 with an equivalent present at 2 becomes 6; the equivalent keeps its 2 and
			// is not set to -1.
			if ( synsSets.contains( key ) == true )
				continue;
			Vector<String> synonyms = searcher.searchEngKor( key );
			for ( String syn : synonyms ) {
				if ( !syn.equals( key ) ) {
					synsSets.add( syn );
					if ( CandiDateTerms.containsKey( syn ) )
						newWeight += CandiDateTerms.getWeight( syn );
				}
			}

			CandiDateTerms.setWeight( key, newWeight );
		}
	}

	private void analyzeSoundex( TermItemVector CandiDateTerms ) {
		HashMap<String, TermItemVector> seens = new HashMap<String, TermItemVector>(); // seens는 canonicalform을 key, 값은 similars가 된다. 
		Set<Entry<String, TermResultItem>> entrySet = CandiDateTerms.entrySet();
		for ( Entry<String, TermResultItem> entry : entrySet ) {
			String key = entry.getKey();
			TermResultItem term = entry.getValue();
			double value = term.getWeight();

			// Every term is grouped by its Korean sound key, whatever its weight.
			String canonicalForm = SimilarNounDetector.getKorSoundHex( key );

			TermItemVector similarsSet = seens.get( canonicalForm );
			if ( similarsSet == null ) {
				similarsSet = new TermItemVector();
				seens.put( canonicalForm, similarsSet );
			}
			similarsSet.setWeight( key, value );
		}

		addWeightToHighWeightTerm( CandiDateTerms, seens );
	}

	private void addWeightToHighWeightTerm( TermItemVector CandiDateTerms, HashMap<String, TermItemVector> seens ) {
		Set<Entry<String, TermItemVector>> SeensEntrySet = seens.entrySet();
		for ( Entry<String, TermItemVector> entry : SeensEntrySet ) {
			TermItemVector value = entry.getValue();
			double mx = 0;
			double tot = 0;
			String mx_str = "";

			Set<Entry<String, TermResultItem>> entrySet = value.entrySet();
			for ( Entry<String, TermResultItem> ent : entrySet ) {
				TermResultItem term = ent.getValue();
				double termWeight = term.getWeight();
				// Only a strictly positive weight can win, and on ties the first member seen is
				// kept. The total includes every member, negative ones too. Example: the group {a:
				// 3, b: 5} leaves b at 8 and a at -1.
				if ( mx < termWeight ) {
					mx = termWeight;
					mx_str = ent.getKey();
				}
				tot += termWeight;
			}

			entrySet = value.entrySet();
			for ( Entry<String, TermResultItem> ent : entrySet ) {
				if ( ent.getKey().equals( mx_str ) )
					CandiDateTerms.setWeight( mx_str, tot );
				else
					CandiDateTerms.setWeight( ent.getKey(), -1F );
			}
		}
	}

	private void analyzeChunkOrder( TermItemVector CandiDateTerms ) {
		HashMap<String, String> canonicalForms = new HashMap<String, String>(); // canonicalform은 어절의 서브소트된 형태로, 그에대한 단어 리스트를 생성하기위한 자료구조.(key: 단어, value: 어절set)
		HashMap<String, TermItemVector> seens = new HashMap<String, TermItemVector>(); // seens는 canonicalform을 key, 값은 similars가 된다. 
		// bestRepresentants는 각 키별로 canonicalForm의 최고값을 key, 원형인 값을 value가 된다.
		HashMap<String, String> bestRepresentants = new HashMap<String, String>(); // bestRepresentants는  CandiDateTerms를 가중치순으로 정렬하여 canonicalForm이 같은 것만 reprsentant로 정한다. 

		// Descending order matters because the first term to open a group becomes its
		// representative, so the heaviest variant wins.
		ArrayList<TermResultItem> features = CandiDateTerms.sortByWeight( 0F );

		for ( int f = 0; f < features.size(); f++ ) {
			TermItemVector similarsSet = null;
			String canonicalForm = "";
			String key = features.get( f ).getTerm().toLowerCase();
			// The canonical form joins the distinct lower-case underscore parts in sorted order,
			// so "new_york" and "York_New" both give "newyork".
			String[] subParts = key.split( "_" );
			TreeSet<String> alphaorder = new TreeSet<String>();

			for ( String sub : subParts )
				alphaorder.add( sub );

			Iterator<String> subIter = alphaorder.iterator();
			while ( subIter.hasNext() )
				canonicalForm += subIter.next();

			canonicalForms.put( key, canonicalForm );
			// A hyphenated term joins two groups. One is the hyphen-stripped form, so "e-mail"
			// meets "email". The other is the underscore form stored in canonicalForms, which is
			// the group the second loop reads for that term.
			if ( key.indexOf( "-" ) > -1 ) {
				canonicalForms.put( key, key.replaceAll( "-", "_" ) );
				canonicalForm = key.replaceAll( "-", "" );
			}
			if ( ( similarsSet = seens.get( canonicalForm ) ) == null ) {
				similarsSet = new TermItemVector();
				seens.put( canonicalForm, similarsSet );
				bestRepresentants.put( canonicalForm, key );
			}
			similarsSet.setWeight( key, features.get( f ).getWeight() );

			if ( key.indexOf( "-" ) > -1 ) {
				canonicalForm = key.replaceAll( "-", "_" );
				if ( ( similarsSet = seens.get( canonicalForm ) ) == null ) {
					similarsSet = new TermItemVector();
					seens.put( canonicalForm, similarsSet );
					bestRepresentants.put( canonicalForm, key );
				}
				similarsSet.setWeight( key, features.get( f ).getWeight() );
			}
		}

		TreeSet<String> alreadySeen = new TreeSet<String>();
		for ( int f = 0; f < features.size(); f++ ) {
			// Groups are keyed in lower case, as in the first loop; the weight goes to the term itself.
			String key = features.get( f ).getTerm().toLowerCase();
			// A representative gets the summed weight of its group, and the group's other members
			// are marked seen. Those members keep their own weights rather than being set to -1.
			// Example: new_york at 5 and york_new at 3 end with new_york at 8 and york_new still
			// at 3.
			if ( !alreadySeen.contains( key ) ) {
				String canonicalForm = canonicalForms.get( key );
				String best = bestRepresentants.get( canonicalForm );
				if ( best.equals( key ) ) {
					TermItemVector similars = seens.get( canonicalForm );
					CandiDateTerms.setWeight( features.get( f ).getTerm(), similars.getSumWeight() );
					if ( similars.size() > 1 ) {
						alreadySeen.addAll( similars.keySet() );
					}
				}
			}
		}
	}

	private void analyzeSimilarity( TermItemVector docVector, int AnalyzeMaxCount, double AnalyzeMinDF ) {
		HashMap<String, Vector<String>> hmapSimialrFeatures = new HashMap<String, Vector<String>>();
		ArrayList<TermResultItem> features = docVector.sortByWeight( 0F ); // 가중치 내림차순으로 정렬된 문서 벡터
		ArrayList<String> TermList = new ArrayList<String>(); // 중복 단어 제거에 사용될 단어 리스트

		for ( int k = 0; k < features.size(); k++ ) {
			// Only terms ranked below AnalyzeMaxCount and weighing more than AnalyzeMinDF are
			// compared; each other term is set to -1. With the arguments from generate, a term of
			// weight 2 is excluded.
			if ( features.get( k ).getWeight() > AnalyzeMinDF && k < AnalyzeMaxCount )
				TermList.add( features.get( k ).getTerm() );
			else
				docVector.setWeight( features.get( k ).getTerm(), -1F );
		}

		// hmapSimialrFeatures : 결과값으로써 key : 대표명사, value : 대표명사에 대응되는 유사명사들.
		SimilarNounDetector.removeSimilarRules( TermList, SIM_RATE, SIM_WORD, hmapSimialrFeatures );
		// Both iterators are advanced together to pair each representative with its list of
		// similar nouns.
		Iterator<String> iterKeys = hmapSimialrFeatures.keySet().iterator();
		Iterator<Vector<String>> iterValues = hmapSimialrFeatures.values().iterator();

		while ( iterKeys.hasNext() ) {
			String key = iterKeys.next();
			Vector<String> simSet = iterValues.next();

			double weight = docVector.getWeight( key );

			// Example: a representative of 6 with similars at 4 and -1 ends at 10; the 4 becomes
			// -1 and the -1 is skipped. A representative that is not positive absorbs nothing.
			if ( weight > 0 ) {
				for ( String simKey : simSet ) {
					double sw = docVector.getWeight( simKey );
					if ( sw > 0 ) {
						weight += sw;
						docVector.setWeight( simKey, -1F );
					}
				}
				docVector.setWeight( key, weight );
			}
		}
	}
}
