/*
 * Loads filter words into a character trie and reports whether a given word contains any of them
 * anywhere. Each accepted line is deduplicated through a set and added to the trie, one node per
 * character. isFilter lowercases and trims the query, then tries every start position, walking the
 * trie from there until it reaches a node that ends a stored word. init builds a new empty trie,
 * and close drops it, so isFilter then returns false.
 */
package com.syrovia.trend.dictionary;

import java.util.HashSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 *
 * 제거 대상 관리 클래스
 *
 */
public class WordToFilterChecker extends ReloadableDictionary {

	
	/**
	 * Trie root holder, replaced on every non-appending load.
	 */
	private ParserTree pt_ = null;
	private boolean ignoreCase_ = true;
	private HashSet<String> datas = null;
	@Override
	protected void init() {
		pt_ = new ParserTree();
		this.datas = new HashSet<String>();
	}

	@Override
	protected void close() {
		pt_=null;
		if(this.datas!=null){
			this.datas.clear();
			this.datas = null;
		}
	}
	
	@Override
	protected void accept(String readedData)
	{
		String temp = readedData;
		if(ignoreCase_){
			temp = temp.toLowerCase();
		}
		// The set only stops the same string being inserted twice. appendNode lowercases and trims
		// again, so the trie itself is lowercase even when ignoreCase_ is false.
		if(!this.datas.contains(temp)){
		
			pt_.appendNode(temp);
			this.datas.add(temp);
		}
	}
	
	
  public void setIgnoreCase(boolean ignoreCase){
	  ignoreCase_ = ignoreCase;
  }
	
	
	
	/** 키워드를 받아서 제거대상이면 true를 아니면 false를 리턴한다
	 * 
	 * @param word 단어 
	 * @return 제거대상이면 true, 아니면 false
	 */
	public boolean isFilter(String word){
		if(pt_!=null){
			return	pt_.hasWord(word);
		}
		return false;
	}
	
	public class ParserTree
	{
	  
	  private ItemNode root = null;
	  
	  public ParserTree()
	  {
	    this.root = new ItemNode();
	  }
	
	  /** 사전의 data를 parsing tree에 추가한다 
	   * 
	   * @param keyword 메모리에 저장하고자 하는 키워드 
	   */

	  public void appendNode(String keyword)
	  {
		
	    ItemNode node = null;
	    keyword=keyword.trim().toLowerCase();
	    String firstChar = keyword.substring(0,1);
	    if ( root.childexists(firstChar))
	    {
	      node = root.getChild(firstChar);
	    }else{
	      node = root.addChild(firstChar);
	    }

	    if(node==null) {
	    	System.out.println("Error Cann't make node as : " + keyword);
	    }
	    for ( int i=1; i< keyword.length(); i++)
	    {
	    	String body = keyword.substring(i,i+1);
	      if ( node.childexists(body))
	      {
	        node = node.getChild(body);
	      }else{
	        node = node.addChild(body);
	      }
	    }

	    node.isTerminal=true;
	  }

	  /**
	   * Returns true when some prefix of word is a stored word; the terminal check runs before
	   * each step so the shortest match wins. Example: with "bad" stored, "badly" matches after
	   * three characters.
	   */
	  public boolean hasPartialword(String word ) {
		  String firstChar = word.substring(0,1);
		  if (root.childexists(firstChar)) {
		      ItemNode node = root.getChild(firstChar);
		      for (int i=1; i<word.length(); i++)
		      {
		    	  if ((node!=null) && (node.isTerminal==true)) {
		    		  return true;
		    	  }
		    	  String temp = word.substring(i,i+1);
		    	  node = node.getChild(temp);
		    	  if (node==null) {
		    		  return false;
		    	  }
		      }
		      if ((node!=null) && (node.isTerminal==true)) {
		    	  return true;
		      }
		  }
		  return false;
	  }
	  
	  /**
	   * Each suffix is tested as a prefix match, so a stored word found anywhere in the text
	   * counts. Example: "notbadly" matches "bad" at start position 3.
	   */
	  public boolean hasWord(String word) {
		  word=word.trim().toLowerCase();
		  
		  for (int i=0; i<word.length(); i++) {
			  String body = word.substring(i);
			  boolean bHas = this.hasPartialword(body);
			  if (bHas)
			  {
				  return true;
			  }
		  }
		  return false;
	  }
	}
	
	public class ItemNode {
	  public boolean isTerminal = false;     // 마지막 단어 여부
	  public boolean hasChild = false;         // 자식 노드 존재 여부
	  public String body = "";     // 노드 문자
	  Vector<ItemNode> childList = null;
	  TreeSet<String> childSet;
	  private ItemNode parent = null;

	  boolean childexists (String name)
	  {
	    name=name.toLowerCase().trim();
	    if ( this.childSet == null ) return false;
	    return this.childSet.contains(name);
	  }
	  
	  /**
	   * Finds the child by scanning childList; childSet, filled alongside it in addChild, serves
	   * only the faster existence check.
	   */
	  ItemNode getChild(String name)
	  {
	    name=name.toLowerCase().trim();
		  if ((childList == null) || (childList.size() == 0) )
		  {
			  return null;
		  }
		  for (int i =0; i< childList.size(); i++)
		  {
			  ItemNode node = childList.get(i);
			  if (node.body.equals(name))
			  {
				  return node;
			  }
		  }
		  return null;
	  }

	  public ItemNode addChild(String name)
	  {
	    if (childList==null) {
	        childList=new Vector<ItemNode>();
	    }
	    if(childSet==null) {
	        childSet=new TreeSet<String>();
	    }
	    ItemNode child = new ItemNode();
	    name=name.toLowerCase().trim();
	    child.body = name;
	    this.childSet.add( name);
	    this.childList.add(child);
	    this.hasChild = true;
	    child.parent = this;
		return child;
	  }

	  /**
	   * Appends this body and then each ancestor's body, and reversing the buffer gives the path
	   * from the root down. Example: the node for "d" under b then a gives "dab" reversed to
	   * "bad"; the root's empty body adds nothing.
	   */
	  public String getParentBody()
	  {
	    StringBuffer buf = new StringBuffer();
	    ItemNode node = this.parent ;
	    buf.append(this.body);
	    while(node!=null)
	    {
	      buf.append(node.body);;
	      node = node.parent;
	    }
	    return buf.reverse().toString().trim();
	  }   

	  public ItemNode()
	  { 
	    this.childSet = null;
	  }
	}

	
}
