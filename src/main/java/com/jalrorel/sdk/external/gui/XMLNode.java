/*
 * Builds an in-memory tree from an XML stream with the kXML pull parser. parseXML moves to the
 * first start tag and hands over to parseNode, which recurses into each child element, copies
 * attributes, keeps the element's text, and links every node to its parent and to the tree's top
 * node. The nodes are read-only once built, and calling equals on one always throws.
 */
package com.jalrorel.sdk.external.gui;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

class XMLNode
{
    private String name = null;
    private String text = null;
    private final Hashtable  attributes = new Hashtable();
    private XMLNode nodeRoot = null;
    private XMLNode nodeParent = null;
    private XMLNode[] nodeChildren = null;
    
    private XMLNode( String nodeName )
    {
        this.name = nodeName;
    }
    
    public static final XMLNode parseXML( InputStream is )
    {
        XMLNode root = null;
        
        try
        {
            KXmlParser kxmlparser = new KXmlParser();
            // A null encoding lets the parser detect it; any failure while parsing is printed and
            // leaves the result null.
            kxmlparser.setInput( is, null );

            // Move to the first start tag
            kxmlparser.nextTag();
    
            root = parseNode( kxmlparser, null );
        }
        catch(Throwable t) { t.printStackTrace(); }
        
        return root;
    }
    
    public XMLNode getRoot()
    {
        // The top node stores no root link, so it returns itself.
        return nodeRoot == null ? this : nodeRoot;
    }
    
    public XMLNode getParent()
    {
        return nodeParent;
    }
    
    public Enumeration getChildren()
    {
        return new ObjectArrayEnumeration( nodeChildren );
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getAttributeByName( String aName )
    {
        return (String)attributes.get( aName );
    }
    
    public Hashtable getAttributes()
    {
        return this.attributes;
    }
    
    @Override
    public boolean equals( Object obj )
    {
        // Any equals call on a node throws, including those made by collection lookups such as
        // Vector.contains with a node argument.
        throw new RuntimeException( "XMLNode equals called" );
    }
    
    public String getText()
    {
        return text;
    }
    
    private void setRoot( XMLNode root )
    {
        this.nodeRoot = root;
        if ( this.nodeChildren == null )
            return;
        for ( int i=0; i<nodeChildren.length; i++ )
        {
            nodeChildren[i].setRoot( root );
        }
    }
    
    private static final XMLNode parseNode( KXmlParser kxmlparser, XMLNode parent ) 
    throws Exception
    {
        if ( kxmlparser.getEventType() != XmlPullParser.START_TAG )
            throw new IllegalArgumentException();
        
        XMLNode node = new XMLNode( kxmlparser.getName() );
        Vector children = new Vector();
        
        // place global root to all node as link
        node.nodeParent = parent;
        if ( parent != null )
        {
            // Each node links to the topmost node: a direct child of the top node gets the parent
            // itself, and deeper nodes copy their parent's link.
            node.nodeRoot = (parent.nodeRoot == null) ? parent : parent.nodeRoot;
        }
        
        int attrCount = kxmlparser.getAttributeCount();
        
        for ( int i=0; i<attrCount; i++ )
        {
            node.attributes.put( kxmlparser.getAttributeName(i), kxmlparser.getAttributeValue(i) );
        }
        
        int tag = kxmlparser.getEventType();
        // Each recursive call consumes events up to and including its own end tag, so this loop
        // resumes just after the child.
        do
        {
            kxmlparser.next();
            tag = kxmlparser.getEventType();
            
            if ( tag == XmlPullParser.START_TAG )
            {
                children.addElement( parseNode( kxmlparser, node ) );
                continue;
            }
            else
            if ( tag == XmlPullParser.TEXT )
            {
                // A later text event overwrites an earlier one, and whitespace-only text becomes
                // "": in <a> <b/> </a>, the text of a is "". An element with no text event keeps
                // null.
                if ( kxmlparser.isWhitespace() )
                    node.text = "";
                else
                    node.text = kxmlparser.getText();
                
                continue;
            }
            else
            if ( tag == XmlPullParser.END_TAG )
            {
                // Every element that reaches its end tag gets a children array, empty for leaves.
                int size = children.size();
                XMLNode[] buffer = new XMLNode[size];
                for ( int i=0; i<size; i++ )
                {
                    buffer[i] = (XMLNode)children.elementAt( i );
                }
                node.nodeChildren = buffer;
                break;
            }
        }
        while( kxmlparser.getEventType() != XmlPullParser.END_DOCUMENT );
        
        return node;
    }
    
    public String getXMLTag()
    {
        Enumeration en = this.attributes.keys();
        String tag = "";
        String key = null;
        while ( en.hasMoreElements() )
        {
            key = (String)en.nextElement();
            // Attributes come in Hashtable order, not in document order; child elements are not
            // printed, and missing text prints as "null".
            tag = tag + key + "=\"" + this.attributes.get( key ) + "\" "; 
        }
        
        return "{XMLNode <" + this.name + " " + tag+ ">" + text + "</" + this.name + ">}";
    }
    
    @Override
    public String toString()
    {
        return getXMLTag();
    }
}
