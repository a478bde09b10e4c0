/**
 * Animates one piece of a match-three grid in pixel coordinates through a state machine that
 * next(dt) advances one frame per call, chosen by action: axis moves that can return to their
 * start, a two-leg path, countdowns that kill the piece or apply a bonus, gravity falls and
 * diagonal slides. moveTo, moveBackTo, dropTo, directMove, shake and addBonus only set up the
 * state for next to run. Falling pieces keep a doubly linked column list through upperItem and
 * lowerItem and watch the piece below to decide when to stop. Diagonal slides reserve their target
 * cell in the board's busy grid and release it on arrival.
 */
public class Match3Item
{
	public Match3Board board;
	private int fixed = 12;
	public int x,y,col;
	/**
	 * oldX/oldY hold the start of a move for a back move or a direct move's second leg, toX/toY
	 * the current target, and dX/dY the direction signs, except in a direct move where they hold
	 * the final point.
	 */
	private int oldX,oldY,toX,toY,dX,dY;
	public int type;
	public int group;//номер группы, в которой находится шарик, -1 - если не в группе
	public int chain;//номер цепочки, в которую входит шарик, 0 если не в цепочке
	public int delChain;//номер цепочки, в которой шарик удаляется или -1, если не удаляется
	private float moveTime;
	private int maxStep;//предел приращения при анимации
	public Object userData;
	public int bonus;
	public int bonusLevel;
	
	private int newBonus;
	private int newBonusLevel;
	
	public int emitter;
	
	public boolean kill;
	public int action;
	/**
	 * Calls left in a shake, type change or bonus countdown; the action ends once it drops below
	 * zero, so shake(1) sets kill on the second call to next.
	 */
	private int counter;
	private int oldAction;
	private int delay;
	public boolean collect;
	private int pos, distance, allDistance;
	/**
	 * Set when a fall comes to rest; a piece that is in a chain and has landed no longer tries to
	 * fall or slide.
	 */
	private boolean onBoard;
	public int frame;
	public int newType;
	private int step;
	public boolean effectDisable;
	public boolean scoreHere;
	public ItemAction killAction;
	
	public boolean drop;
	public Match3Item upperItem, lowerItem;
	
	static public final int ACTION_NONE=0;
	static public final int ACTION_FALL=1;
	static public final int ACTION_MOVE=2;
	static public final int ACTION_MOVE_BACK=3;
	static public final int ACTION_SHAKE=4;
	static public final int ACTION_EXPLOSION=5;
	static public final int ACTION_DIRECT_MOVE=6;
	static public final int ACTION_CHANGE_TYPE=7;
	static public final int ACTION_ADD_BONUS=8;
	static public final int ACTION_SLEEP=9;
	static public final int ACTION_MOVE_FALL=10;
	
	public static int itemSize;
	public static int maxSpeed;
	//скорость падения в пикселах за секунду
	
	public static int intervalToFall;
	
	public Match3Item(Match3Board board,int x,int y,int type)
	{
		this.board=board;
		this.x=x;
		this.y=y;
		if (itemSize>0)
		col=x / itemSize;
		toX=x;
		this.type=type;
		group=-1;
		moveTime=0;
		// Caps every frame's step at half a cell, for example 20 pixels when itemSize is 40, so
		// itemSize must be set before pieces are created.
		maxStep=itemSize/2;
		bonus=-1;
		emitter=-1;
		action=ACTION_NONE;
		oldAction=ACTION_NONE;
	}
	
	public void setPosition(int x,int y)
	{
		this.x=x;
		this.y=y;
		col=x / itemSize;
	}
	
	public void next(float dt)
	{
	   if (delay>0) {delay--;return;};	
	   int is;
	   
	   int xx,yy;
	   
	   is=itemSize;
	   
	   if (action==ACTION_MOVE)
	   {
		 if (y!=toY)
		 {
		   moveTime+=dt;
		   int offset=(int)((float)maxSpeed * moveTime);
		   if (offset>maxStep) offset=maxStep;
		   if (dY>0) {y+=offset;}
		   else y-=offset;
		   if ( (dY>0 && y>=toY) ||
			    (dY<0 && y<=toY) )
		   {
			 y=toY;
			 moveTime=0;
			 action=ACTION_NONE;
			 if ((bonus>=0) && (!drop)) shake(1);
			 scoreHere=true;
		   }
		 }
		 else
		 if (x!=toX)
		 {
		   moveTime+=dt;
		   int offset=(int)((float)maxSpeed * moveTime);
		   if (offset>maxStep) offset=maxStep;
		   if (dX>0) {x+=offset;}
		   else x-=offset;
		   if ( (dX>0 && x>=toX) ||
			    (dX<0 && x<=toX) )
		   {
			 x=toX;
			 if (oldAction!=ACTION_MOVE_BACK)
			 col=x / is;
			 action=ACTION_NONE;
			 if ((bonus>=0) && (!drop)) shake(1);
			 scoreHere=true;
		   }
		 }
		 // When the outward leg of moveBackTo ends, start the return; moveTo then records
		 // ACTION_NONE as oldAction and the current point as origin, so the return is a plain
		 // move.
		 if (action==ACTION_NONE)
		 {
		  if (oldAction==ACTION_MOVE_BACK)
		    moveTo(oldX,oldY);
		 }
	   }
	   else
	   if (action==ACTION_DIRECT_MOVE)
	   {
		   // pos gains allDistance per unit of dt, so the whole path takes one unit of dt whatever
		   // its length: at dt 0.1 it ends after about ten calls, and the second leg starts from
		   // wherever the first leg's last frame left the piece.
		   pos+=(int)(allDistance * dt);
		   if (pos>=allDistance)
		   {
			  x=dX;y=dY;col=x / is;
			  action=ACTION_NONE;
			  return;
		   }
		   else if (pos>=distance)
		   {
			   if (step==0)
			   {
				   step=1;
				   oldX=x;oldY=y;
				   toX=dX;toY=dY;
			   }
			   
			   x=oldX + (toX-oldX)*(pos-distance)/(allDistance-distance);
			   y=oldY + (toY-oldY)*(pos-distance)/(allDistance-distance);
		   }
		   else
		   {
			   x=oldX + (toX-oldX)*pos/(distance);
			   y=oldY + (toY-oldY)*pos/(distance);
		   }
	   }
	   else
	   if (action==ACTION_SHAKE)
	   {
		   counter--;
		   if (counter<0) {action=ACTION_NONE;kill=true;};
	   }
	   else
	   if (action==ACTION_CHANGE_TYPE)
	   {
		   counter--;
		   if (counter<0)
		   {
			   action=ACTION_NONE;
			   type=newType;
		   }
	   }
	   else
	   if (action==ACTION_ADD_BONUS)
	   {
		   counter--;
		   if (counter<0)
		   {
			   action=ACTION_NONE;
			   bonus=newBonus;
			   bonusLevel=newBonusLevel;
			   frame=0;
		   }
	   }
	   else
	   if (action==ACTION_SLEEP) return;
	   else 
	   {
		  // The else below belongs to the inner if, so falling and sliding run only above row 7,
		  // where falls come to rest; y/is truncates toward zero, so a piece less than a cell
		  // above the top counts as row 0.
		  if ((y/is)<7)
		  if (action==ACTION_MOVE_FALL)
		  {
		   moveTime+=dt;
		   int offset=(int)((float)maxSpeed * moveTime);
		   if (offset>maxStep) offset=maxStep;
		   else if (offset==0) offset=1;
		   
		   
		   if (x!=toX)
		   {
		     if (dX>0) {x+=offset;}
		     else x-=offset;

		     y+=offset;
		   
		    if (y>toY) y=toY;

		    if ( (dX>0 && x>=toX) ||
			     (dX<0 && x<=toX) )
		    {
			 x=toX;
			 col=x / is;
			 board.busy[(toY)/is][col]=0;
			 if (y/is<7) action=ACTION_FALL;
			 else action=ACTION_NONE;
			 
			 // The piece leaves its old column list and is relinked between the pieces the board
			 // reports above and below it in the new column.
			 if (upperItem!=null) upperItem.lowerItem=lowerItem;
			      if (lowerItem!=null) lowerItem.upperItem=upperItem;
		   
			      upperItem=board.getUpperItem(this);
			      if (upperItem!=null) upperItem.lowerItem=this;
			      lowerItem=board.getLowerItem(this);
			      if (lowerItem!=null) lowerItem.upperItem=this;
		    }
		   }
		  }else
		  {
		    if (action==ACTION_FALL)
		    {
		     moveTime+=dt;
		     int offset=(int)((float)maxSpeed * moveTime);
		     if (offset>maxStep) offset=maxStep;
		     else if (offset==0) offset=1;
		     Match3Item li=lowerItem;
		     
		     // Waits while the piece below is still falling within intervalToFall pixels, which
		     // keeps a falling column spaced out.
		     if ((li==null) || (li.action!=ACTION_FALL) || (li.y-y>intervalToFall))
		     {	   
		      y+=offset;
		   
		      if (y/is>=7) {moveTime=0;y=7*is;action=ACTION_NONE;onBoard=true;}
		      else if (li!=null)
		          {
		      	      {
		      			 if (((y+is<0) && (li.y/is==0)) && (li.action!=ACTION_FALL) && (li.action!=ACTION_MOVE_FALL)) {action=ACTION_NONE;moveTime=0;onBoard=true;return;}
		      			 
		      			 if (li.action==ACTION_NONE)
		      			 {
		      			  // Lands on the cell above a resting piece, e.g. li.y 200 with is 40
		      			  // gives y 160.
		      			  if (y+is>=li.y) 
		      			  {
		      				  y=li.y/is*is-is;
		      				  moveTime=0;
		      				  action=ACTION_NONE;onBoard=true;
		      			  }
		      			 }
		      			 else
		      			 {
		      				 // The piece below is in a swap: stop above its target if it moves up,
		      				 // else above its origin if that is higher, else snap down to the grid
		      				 // on touching, so the faller never enters a cell the swap uses.
		      				 if ((li.action==ACTION_MOVE) || (li.oldAction==ACTION_MOVE_BACK))
		      				 {
		      					 if (li.toY<li.y)
		      					 {
		      						 if (y+is>=li.toY) {y=li.toY/is*is-is;moveTime=0;action=ACTION_NONE;};
		      					 }
		      					 else if (li.oldY<li.y)
		      					 {
		      						 if (y+is>=li.oldY) {y=li.oldY/is*is-is;moveTime=0;action=ACTION_NONE;};
		      					 }
		      					 else
		      					 {
		      					  if (y+is>=li.y) {y=y/is*is;moveTime=0;action=ACTION_NONE;};
		      				     }
		      				 }
		      				 else if (y+is>=li.y) 
		      				 {
		      					 // Below is falling or busy with another action: ride directly on
		      					 // top of it and copy its moveTime so both move at the same speed.
		      					 y=li.y-is;                                                           
		      					 moveTime=li.moveTime;
		      				 }
		      		     }
		      	     }
		      }//if (y/is>=7) else if
		     }
		    }//action==ACTION_FALL
		    
		    else if (action==ACTION_NONE)
		    {
		      moveTime=0;
		      // Starts a fall when nothing is below, when the piece below is falling or sliding,
		      // or when more than a cell of gap lies between them.
		      if ((chain==0) || (!onBoard))
		      {
		         Match3Item li =lowerItem;
		         
		    	  if (li==null)
		    	  {
		    	   action=ACTION_FALL;
		    	  }
		    	  else
			     if ((li.action==ACTION_FALL) || (li.action==ACTION_MOVE_FALL)) 
			     {
		          action=ACTION_FALL;
			     }
			     else if ((li.y-y>is) && (li.y>0)) {action=ACTION_FALL;}
			     else if ( (li.action==ACTION_NONE) && (y>=0))
			     {
			    { 
			    //fit left
			      Match3Item i=board.getLeftItem(this);
				 
			      // Slides diagonally into the free cell below a left neighbour that is in a
			      // chain, reserving it in busy and linking itself after that neighbour; if the
			      // cell is free but that neighbour's lower piece is too close, it waits and the
			      // right side is not tried.
			      if (i!=null)
			      {
			       if (i.chain>0)
			       {
			    	    xx=i.x;yy=i.y+is;
			    	    if ((board.busy[i.y/is+1][i.col]==0))
			    	    {
			    	    Match3Item li2 =i.lowerItem;
			    	     //differ to lower items
			    	  if ((li2==null) || (li2.y-y>intervalToFall))
			    	   {
			    	    action=ACTION_MOVE_FALL;
			    	    toX=xx;toY=yy;
			    	    dX=-1;
			    	    board.busy[i.y/is+1][i.col]=1;
			    	    
			    	    //insert into chain
			    	    lowerItem=i.lowerItem;
			    	    i.lowerItem=this;
			    	    return;
			    	   }
			    	  return;
			    	  }
			       }
			      }//if (i!=null) fit left
			    
				 //fit right
			      i=board.getRightItem(this);
				 
			      if (i!=null)
			      {
			       if (i.chain>0)
			       {
			    	    xx=i.x;yy=i.y+is;
			    	    if (board.busy[i.y/is+1][i.col]==0)
			    	    {
			    	    Match3Item li2 =i.lowerItem;
			    	     //differ to lower items
			    	  if ((li2==null) || (li2!=null && li2.y-y>intervalToFall)) 
			    	  {
			    	    action=ACTION_MOVE_FALL;
			    	    toX=xx;toY=yy;
			    	    dX=1;
			    	    board.busy[i.y/is+1][i.col]=1;
			    	    
			    	    //insert into chain
			    	    lowerItem=i.lowerItem;
			    	    i.lowerItem=this;
			    	  }
			    	 }
			       }
			      }//if (i!=null) fit right
			      
			     }
			     }//if ((li.action...
	           }//else if (action==ACTION_NONE)
	         }
		  }
	    }//action .. else
	}//next
	
	/**
	 * oldX/oldY are taken only when the piece was idle, which keeps the origin saved by
	 * moveBackTo; delay counts calls to next before the move starts.
	 */
	public void moveTo(int toX,int  toY,int delay)
	{
		this.oldAction=action;
		action=ACTION_MOVE;
		
		if (oldAction==ACTION_NONE) {oldX=this.x;oldY=this.y;}
		moveTime=0;
		this.toX=toX;
		this.toY=toY;
		
		if (x<toX) dX=1;
		   else if (x>toX) dX=-1;
			    else dX=0;
		   
		if (y<toY) dY=1;
		    else if (y>toY) dY=-1;
			     else dY=0;
		
		   this.delay=delay;
	}
	
	public void moveTo(int toX,int toY) {moveTo(toX,toY,0);}
	
	public void dropTo(int toX,int toY,int delay) 
	{
		drop=true;
		moveTo(toX,toY,delay);
	}
	
	/**
	 * The action set here is what moveTo stores in oldAction, which makes next send the piece back
	 * to this start on arrival.
	 */
	public void moveBackTo(int toX,int toY)
	{  
		this.oldX=this.x;
		this.oldY=this.y;
	    action=ACTION_MOVE_BACK;
		moveTo(toX,toY);
	}
	
	public void shake(int counter)
	{
		action=ACTION_SHAKE;
		this.counter=counter;
	}
	
	public void changeType(int newType)
	{
	  this.action=ACTION_NONE;
	  type=newType;	
	}
	
	public void addBonus(int bonus,int bonusLevel,int counter)
	{
	  this.action=ACTION_ADD_BONUS;
	  newBonus=bonus;
	  newBonusLevel=bonusLevel;
	  this.counter=counter;
	}
	
	public void sleep()
	{
		this.action=ACTION_SLEEP;
	}
	
	public void wakeUp()
	{
		this.action=ACTION_NONE;
	}
	
	/**
	 * A two-leg path, first to (X,Y) and then to (toX,toY), kept in dX/dY. Each leg counts as at
	 * least one cell long and is held in fixed point: with itemSize 40, a first leg of 30 becomes
	 * 40<<12 = 163840, and a second leg of 100 makes allDistance 409600 + 163840 = 573440.
	 */
	public void directMove(int X,int Y,int toX,int toY)
	{
		action=ACTION_DIRECT_MOVE;
		oldX=x;oldY=y;
		this.toX=X;this.toY=Y;
		dX=toX;dY=toY;
		
		distance=Utility.sqrt((X-x)*(X-x)+(Y-y)*(Y-y));
		if (distance<itemSize) distance=itemSize;
		distance=distance<<fixed;
		
		allDistance=Utility.sqrt((toX-X)*(toX-X)+(toY-Y)*(toY-Y));
		if (allDistance<itemSize) allDistance=itemSize;
		allDistance=(allDistance<<fixed)+distance;
		pos=0;
		step=0;
	}
	
	public boolean isAnimate() {return (action!=ACTION_NONE);}
	
	public boolean isDrop() {return (drop && (action==ACTION_NONE));}
}
