/*
 * A Node that adds nothing; its constructor only runs Node's.
 */
package com.jalrorel.sdk.external.gui;

class NodeGroup extends Node {
	
	public NodeGroup(){
		super();
	}
	
}
