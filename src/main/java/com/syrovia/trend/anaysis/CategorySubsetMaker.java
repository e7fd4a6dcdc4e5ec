package com.syrovia.trend.anaysis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CategorySubsetMaker {
	private Map<String, List<String>> codeMap;

	private List<String> loopCodeSet;
	private int nextIndex = 0;
	private int loopCount = 0;

	private List<TreeSet<String>> codeSet;
	private int codeSetIdx = 0;
	
	private boolean initEmptySet;	// initial setup value, once setup, should not modify/set this value
	private boolean returnEmptySet;
	
	public CategorySubsetMaker(Map<String, List<String>> codeMap, int level, boolean emptySet) {
		this.codeMap = codeMap;
		codeSet = subset(codeMap.keySet(), level);

		this.initEmptySet = emptySet;
		// Before reset() or the first call, nextIndex and loopCount are both 0. The first
		// nextMixdata() therefore loads codeSet[0] by itself.
		this.returnEmptySet = !emptySet;// same state as after reset()
	}
	
	public CategorySubsetMaker(Map<String, List<String>> codeMap, TreeSet<String> mixField) {
		this.codeMap = codeMap;
		
		List<TreeSet<String>> subSet = new ArrayList<TreeSet<String>>();
		subSet.add(mixField);
		codeSet = subSet;

		this.initEmptySet = false;// no empty set for a single given field set
		this.returnEmptySet = true;
	}

	// 집합 {a,b,c,d} 에 대해서 공집합을 제외한 부분집합 원소 개수가 1에서 level 개인 모든 부분집합(subset) 구하기.
	// (순서와 관계 없이 멤버로만 구성된 집합)
	public static List<TreeSet<String>> subset(Set<String> keys, int level) {
		int maxingCount = (int) Math.pow(2, keys.size());
		List<TreeSet<String>> result = new ArrayList<TreeSet<String>>();
		for (int num = 1; num < maxingCount; num++) {
			// 각 숫자에 대해 비트가 설정된 개수 구하기
			if (Integer.bitCount(num) <= level) {
				TreeSet<String> codeSet = new TreeSet<String>();
				
				int position = 0;
				for(Iterator<String> it=keys.iterator(); it.hasNext();) {
					String key = it.next();
	                int maskNum = (int) Math.pow(2, position);
					
					if ((num & maskNum) > 0) {
						codeSet.add(key);
					}
					position++;
				}
				result.add(codeSet);
			}
		}
		
		return result;
	}
	
	/**
	 * loopCount is the product of the list sizes, so {a:[1,2], b:[x,y,z]} yields 6 mixes. Every
	 * list must be non-empty.
	 */
	private void setMixingData(TreeSet<String> newCodeSet) {
		loopCodeSet = new ArrayList<String>();
		loopCodeSet.addAll(newCodeSet);

		nextIndex = 0;
		loopCount = 1;
		for (String codeName : newCodeSet) {
			loopCount = loopCount*codeMap.get(codeName).size();
		}

		codeSetIdx++;
	}

	// reset 호출하지 않고 nextMixdata 호출 후 정상작동하도록
	public void reset() {
		returnEmptySet = !initEmptySet;
		
		codeSetIdx = 0;
		setMixingData(codeSet.get(codeSetIdx));
	}

	public TreeMap<String, String> nextMixdata() {
		if(!returnEmptySet) {
			returnEmptySet = true;
			return new TreeMap<String, String>();	// empty set generation
		} else {
			if (nextIndex >= loopCount) {
				// Returns null only after every subset's mixes are used up.
				if (codeSet.size() <= codeSetIdx) {
					return null;
				}
	
				setMixingData(codeSet.get(codeSetIdx));
			}
	
			TreeMap<String, String> result = new TreeMap<String, String>();
			int index = 0;
			for (String key : loopCodeSet) {
				int xIndex = getIndex(nextIndex, index);
				result.put(key, codeMap.get(key).get(xIndex));
				index++;
			}
	
			nextIndex++;
	
			return result;
		}
	}

	// 주어진 index 값을 조합을 위한 key_number들의 index값으로 변환하는 함수
	private int getIndex(int n, int x) {
		int devide = 1;
		for (int i = 0; i < x; i++) {
			devide = devide * (codeMap.get(loopCodeSet.get(i)).size());
		}

		return (n / devide) % (codeMap.get(loopCodeSet.get(x)).size());
	}
	
}
