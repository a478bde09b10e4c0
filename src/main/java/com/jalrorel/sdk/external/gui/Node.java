package com.jalrorel.sdk.external.gui;

import java.util.Vector;

/**
 * Tree node holding a position, a parent and a list of children, all empty on construction.
 */
class Node {
	private int x;
	private int y;
	
	//THE PARENT NODE
	private Node parent;
	//THE VECTOR OF CHILDREN
	private Vector children;
	
	public Node(){
		x = 0;
		y = 0;
		parent = null;
		children = null;
	}	
}
