/**
 * A 2D container that holds child objects by their IDs in the window's object table and passes
 * drawing, animation and layout down to them, optionally clipping them to its own rectangle. Its
 * Parametrs array switches extra behaviours: slot 0 enables clipping, slots 1 and 2 give a speed
 * and side for a repeating slide past the parent's edge, slot 3 makes it a scrolling list, and
 * slots 4 and 5 let a touch drag the children on X or Y. In list mode CreateList builds an inner
 * container of cloned elements. TouchDown, TouchMove and TouchUP scroll that inner container,
 * cancel a press once the finger travels far enough, and snap it to whole elements between
 * StartElementPos and LastElementPos. Draw positions flow from parent to child through
 * СalcDrawPos, and the static DragListNow flag pauses slide movement while any drag is in
 * progress.
 */
public class MG_CONTAINER extends MG_OBJECT2D {
    
/**
 * Set on the first idle Animate frame, so BeforeReWindX and BeforeReWindY then hold the start
 * point that every slide returns to.
 */
protected boolean SetBefore=false;
protected int BeforeReWindX;
protected int BeforeReWindY;
 
protected short[]Childrens; //индексы в MG_WINDOW.Objects[];
protected short ChildrenCount=0;

/**
 * Lower scroll limit for the inner list offset, computed by CalcLastElementPos; StartElementPos is
 * the upper limit and is set to 0 by CreateList and StartOnce.
 */
int LastElementPos;
int StartElementPos;
int Ostatok;//макимально допустимый остаток на верхней грани список (для центрирования)
public static final int LIST_HORISONTAL=1;
public static final int LIST_VERTICAL=2;
private int ListElementCount=0;
/**
 * Pitch of one element: its size along the list axis plus ListElementShift. TouchUP snaps to
 * multiples of it and derives move speeds from it.
 */
private int ListElementSize;
private int ListElementShift;
/**
 * Offset of the inner container captured at TouchDown; TouchUP turns it into the snapped target
 * offset.
 */
private int ShiftNow;
/**
 * Inner container created by CreateList as this container's only child; it holds the cloned
 * elements and is the object moved to scroll.
 */
private MG_CONTAINER ListContainer;
private MG_OBJECT2D ListElement;
private MG_OBJECT2D SelectListElement;
private MG_OBJECT2D PressListElement;
private int SelectListIndex;
private int PressListIndex;
/**
 * Last touch point seen; TouchMove measures deltas from it and moves it forward.
 */
public int cTouchX;
public int cTouchY;
/**
 * Threshold in ScrollDistanse units above which a gesture counts as a scroll and the pressed
 * element is released.
 */
static final int SELECT_ADMISSION=50;
static final int CANTSCROLL_DIVIDER=2;
/**
 * Running total kept by TouchMove of the absolute accumulated offset on each event, not of the raw
 * finger movement.
 */
private int ScrollDistanse;
private int ScrollX;
private int ScrollY;
/**
 * True between a list TouchDown and its TouchUP; it selects the scroll branch in TouchMove and
 * TouchUP.
 */
private boolean MoveList;
public static final int LIST_NONE=0;
/**
 * Hit-test record stored by the list branch of GetPressedObject and reused by TouchDown for each
 * element, so that call must happen before TouchDown.
 */
private MG_TEST_OBJECT TestObject;
    
    
/**
 * ObjectType 6 marks containers; GetPressedObject and CreateList test for it. Childrens starts at
 * the configured maximum draw-list size, so ChildrenAdd only grows it once that is full.
 */
public MG_CONTAINER(MG_WINDOW win,short id,short parentid,int x,int y,int w,int h,short pivotx,short pivoty,byte align,boolean vis,MG_SPRITE spr){
    super(win,id,parentid,x,y,w,h,pivotx,pivoty,align,vis,spr);
    this.ObjectType=6;
    this.Childrens=new short[MG_CONFIG.getMaxWindowDrawList()];
    this.ChildrenCount=0;
    this.ListElementCount=0;
}    

/**
 * Align 20 sets bits 16 and 4, anchoring the container to its parent's top-left.
 */
public MG_CONTAINER(MG_WINDOW win,int id,int parentid,int x,int y){
    // A screen-sized container at x, y: the window's root container.
    this(win,(short)id,(short)parentid,(short)x,(short)y,(short)MG_ENGINE.WidthScreen,(short)MG_ENGINE.HeightScreen,(short)0,(short)0,(byte)20,true,null);
}    

@Override
public MG_OBJECT Clone(){
    // The clone is built without a sprite and copies only position, animation and child data; list
    // fields such as ListContainer keep their defaults. Because Childrens holds IDs, the clone
    // refers to the same child objects in the window.
    MG_CONTAINER neo=new MG_CONTAINER(this.getWindow(), this.getID(), this.getParentID(), this.getX(), this.getY(), this.getWidth(), this.getHeight(), this.getPivotX(), this.getPivotY(), this.getAlign(), this.isVisible(), null);
    neo.Sx=Sx;
    neo.Sy=Sy;
    neo.Rotation=this.Rotation;  
    neo.Frame=this.Frame;
    neo.DrawCx=this.DrawCx;
    neo.DrawCy=this.DrawCy;
    neo.Parametrs=Utility.CloneArray(this.Parametrs);
    neo.MoveToX=this.MoveToX;
    neo.MoveToY=this.MoveToY;
    neo.MoveToSpeed=this.MoveToSpeed;
    neo.MoveToNow=this.MoveToNow;
    neo.BeforeReWindX=BeforeReWindX;
    neo.BeforeReWindY=BeforeReWindY;
    neo.SetBefore=SetBefore;
    
    neo.Childrens=Utility.CloneArray(this.Childrens);
    neo.ChildrenCount=this.ChildrenCount;
    
return neo;
}        
        
@Override
public boolean Draw(){
  try{
  if (this.Visible==false){return true;} 
  // Saves the current clip so it can be restored after the children draw; the per-child visibility
  // test also uses this outer clip.
  int cx=MG_ENGINE.Render.GetClipX();
  int cy=MG_ENGINE.Render.GetClipY();
  int cw=MG_ENGINE.Render.GetClipWidth();
  int ch=MG_ENGINE.Render.GetClipHeight();
  if (this.Parametrs[0]!=0){
      // Narrows the clip to the part of this container that lies inside the current clip.
      int cl[]=Utility.Intersect(cx, cy, cw, ch, this.DrawCx, this.DrawCy, this.Width, this.Height);
      MG_ENGINE.Render.SetClip(cl[0], cl[1], cl[2], cl[3]);
  }  
  for (int i=0; i<this.ChildrenCount; i++){  
      MG_OBJECT2D o1=this.Window.GetObject(this.Childrens[i]);
      if (o1!=null){
         // not a list: draw only children inside the current clip
         if (this.Parametrs[3]==0){
            int cl[]=Utility.Intersect(o1.DrawCx, o1.DrawCy, o1.getWidth(), o1.getHeight(), cx, cy, cw, ch);
            if (Utility.IsEmptyRec(cl)==false){
               if (o1.Visible==true){
                  o1.Draw();
               }
            }
         } else {
               if (o1.Visible==true){
                  o1.Draw();
               }
         }    
      }          
  }
  
  // Restores the saved outer clip so objects drawn later are not cut to this container.
  if (this.Parametrs[0]!=0){
      MG_ENGINE.Render.SetClip(cx, cy, cw, ch);
  }  
  
  } catch(Exception e){ MG_LOG.Print("MG_CONTEINER: Draw: Error: "+e.getMessage()); e.printStackTrace(); return false;  }
return true;
}    

@Override
public boolean Animate(){
try{    
if (this.Visible==false){return true;}     
if (this.MoveToNow==true){
   // While a slide runs it advances only when no drag is in progress in any container, since
   // DragListNow is static.
   if (MG_CONTAINER.DragListNow==false){
    this.MoveTo();
    // Once the container has left the parent's extent on either side of the slide axis, X or Y
    // jumps back to the stored start point. For example, with side 1 and a parent at X 0, it
    // resets when X drops below minus Width.
    if ((this.Parametrs[2]!=0)&&(this.Parametrs[1]!=0)){
    MG_OBJECT2D o=this.Window.GetObject(this.ParentID);
    if (o!=null){
    switch(this.Parametrs[2]){
        case 1:
                if (this.getX()<o.getX()-this.Width){this.X=this.BeforeReWindX;}
                if (this.getX()>o.getX()+o.getWidth()){this.X=this.BeforeReWindX;}
        break;
        case 2:                
                if (this.getX()<o.getX()-this.Width){this.X=this.BeforeReWindX;}
                if (this.getX()>o.getX()+o.getWidth()){this.X=this.BeforeReWindX;}
        break;
        case 3:                
                if (this.getY()<o.getY()-this.Height){this.Y=this.BeforeReWindY;}
                if (this.getY()>o.getY()+o.getHeight()){this.Y=this.BeforeReWindY;}
        break;
        case 4:                
                if (this.getY()<o.getY()-this.Height){this.Y=this.BeforeReWindY;}
                if (this.getY()>o.getY()+o.getHeight()){this.Y=this.BeforeReWindY;}
        break;


    }
    }    
    // Recomputes its own draw position and its children's after the move.
    this.СalcDrawPos();
    }
   }
} else {
    // First idle frame: the resting position becomes the slide's start point.
    if (this.SetBefore==false){
        this.BeforeReWindX=this.X;
        this.BeforeReWindY=this.Y;
        this.SetBefore=true;
    }
    // With both slide speed and side set, each idle frame resets to the start point and heads just
    // outside the parent at speed Parametrs[1]: side 1 past its left edge, 2 past its right edge,
    // 3 above it, 4 below it.
    if ((this.Parametrs[2]!=0)&&(this.Parametrs[1]!=0)){
    this.X=this.BeforeReWindX;
    this.Y=this.BeforeReWindY;    
    MG_OBJECT2D o=this.Window.GetObject(this.ParentID);
    if (o!=null){
    switch(this.Parametrs[2]){
        case 1:
                this.SetMoveTo(o.getX()-this.Width, this.Y, this.Parametrs[1]);
        break;
        case 2:                
                this.SetMoveTo(o.getX()+o.getWidth(), this.Y, this.Parametrs[1]);        
        break;
        case 3:                
                this.SetMoveTo(this.X, o.getY()-this.Height, this.Parametrs[1]);
        break;
        case 4:                
                this.SetMoveTo(this.X, o.getY()+o.getHeight(), this.Parametrs[1]);
        break;
    }
    }    
    }
}

  // Only visible children are animated, after this container's own step.
  for (int i=0; i<this.ChildrenCount; i++){  
        MG_OBJECT2D o1=this.Window.GetObject(this.Childrens[i]);
        if (o1!=null){
            if (o1.Visible==true){
                o1.Animate();
            }
        }
  }    
} catch (Exception e) {MG_LOG.Print("MG_CONTEINER: Animate: Error: "+e.getMessage()); return false; }
return true;
}    

/**
 * Grows Childrens by a single slot when full, copying the used part. A duplicate ID returns false.
 * A new child gets this container as parent and has its draw position recomputed at once.
 */
public boolean ChildrenAdd(MG_OBJECT2D o){
    try{
    if ((this.Childrens==null)||(this.ChildrenCount>=Childrens.length)){
        short[]ar=new short[this.Childrens.length+1];
        if (this.Childrens!=null){
        System.arraycopy(this.Childrens,0, ar, 0, this.ChildrenCount);
        }
        this.Childrens=ar;                  
    }
    if (this.ChildrenExist(o.ID)!=-1){return false;}
    o.ParentID=this.ID;
    o.СalcDrawPos();
    this.Childrens[this.ChildrenCount]=o.ID;
    this.ChildrenCount++;
    } catch(Exception e) {MG_LOG.Print("MG_CONTEINER: ChildrenAdd: Error: "+e.getMessage());return false;}
return true;
}    

/**
 * Returns true even when the ID is absent, because ChildrenRemoveByIndex's false result for -1 is
 * ignored.
 */
public boolean ChildrenRemove(int id) {
    int i=this.ChildrenExist(id);
    this.ChildrenRemoveByIndex(i);
    return true;
}    

/**
 * Shifts the later entries left to close the gap; the last used slot keeps its old value beyond
 * the new ChildrenCount. The index must be inside the used part.
 */
public boolean ChildrenRemoveByIndex(int index){
    if (index==-1){return false;}
    this.Childrens[index]=-1;
    for (int k=index; k<this.ChildrenCount-1; k++){
        this.Childrens[k]=this.Childrens[k+1];
    }
    this.ChildrenCount--;
return true;    
}    


/**
 * Returns the slot holding the ID, or -1. Entries equal to -1 don't count toward ChildrenCount:
 * the loop steps i back for them, so the scan runs past such holes until ChildrenCount real
 * entries have been checked.
 */
public int ChildrenExist(int id){
   int cnt=0;
   for (int i=0; i<this.ChildrenCount; i++){
      if (this.Childrens[cnt]==-1){i--;}
      else if (this.Childrens[cnt]==id){return cnt;}
      cnt++;
   }
return -1;
}       

/**
 * Marks the real entries as -1 in the same hole-skipping way and zeroes the count; the objects
 * themselves are not touched here. It always returns -1.
 */
public int ChildrenClear(){
   int cnt=0;
   for (int i=0; i<this.ChildrenCount; i++){
      if (this.Childrens[cnt]==-1){i--;}
      else {this.Childrens[cnt]=-1;}
      cnt++;
   }
   this.ChildrenCount=0;
return -1;
}       

@Override
public boolean СalcDrawPos(){
 try{  
  // With no parent found, X and Y are used as screen positions. Otherwise Align bits pick the
  // anchor: 4, 1 and 8 mean the parent's left, centre and right on X; 16, 2 and 32 mean top,
  // middle and bottom on Y. Centre and far-edge anchors subtract X or Y, so positive values move
  // inward. Example: parent DrawCx 100, width 200, bit 8, X 10 and PivotX 5 give 100+200-10-5=285.
  // If several bits are set on one axis, the last matching line wins.
  MG_OBJECT2D o=this.Window.GetObject(this.ParentID); 
  if (o!=null){
     int owidth; 
     int oheight;
         owidth=o.Width;
         oheight=o.Height;
     if (Utility.CheckBit(this.Align, 4)){this.DrawCx=(short)(o.DrawCx+this.X-this.PivotX);}
     if (Utility.CheckBit(this.Align, 1)){this.DrawCx=(short)(o.DrawCx+(owidth/2)-this.X-this.PivotX);}
     if (Utility.CheckBit(this.Align, 8)){this.DrawCx=(short)(o.DrawCx+owidth-this.X-this.PivotX);}
     if (Utility.CheckBit(this.Align, 16)){this.DrawCy=(short)(o.DrawCy+this.Y-this.PivotY);}
     if (Utility.CheckBit(this.Align, 2)){this.DrawCy=(short)(o.DrawCy+(oheight/2)-this.Y-this.PivotY);}
     if (Utility.CheckBit(this.Align, 32)){this.DrawCy=(short)(o.DrawCy+oheight-this.Y-this.PivotY);}        
  } else {
      this.DrawCx=(short)this.X;
      this.DrawCy=(short)this.Y;
  }
  // Children are recomputed after this container so they read its fresh DrawCx and DrawCy.
  for (int i=0; i<this.ChildrenCount; i++){
        MG_OBJECT2D o1=this.Window.GetObject(this.Childrens[i]);
        if(o1!=null){
            o1.СalcDrawPos();
        }
  }    
 } catch(Exception e) {MG_LOG.Print("MG_CONTEINER: \u0421alcDrawPos ID: "+(int)this.ID+" Error: "+e.getMessage());return false;}
return true;
}    

/**
 * childrenindex is a slot in Childrens, not an object ID; -1, as returned by ChildrenExist, gives
 * null.
 */
public MG_OBJECT2D GetChildren(int childrenindex){
    if (childrenindex==-1){return null;}
    if (this.getWindow()==null){return null;}
    return this.getWindow().GetObject(this.Childrens[childrenindex]);
}    

@Override
public boolean GetPressedObject(int[]xy,MG_TEST_OBJECT containobject){
    try{
      // Plain container with no list or drag mode: it passes the hit test to its children and
      // keeps the one reporting the largest SquarePress. Each child call overwrites containobject,
      // so the best result is kept in retobject and rsquare and written back at the end. Children
      // are visited from the last added to the first.
      if ((this.Parametrs[3]==0)&&(this.Parametrs[4]==0)&&(this.Parametrs[5]==0)){
      MG_OBJECT2D retobject=null;    
      int rsquare=0;
      // non-container children first, containers only if nothing was hit
      for (int i=this.ChildrenCount-1; i>=0; i--){       
          MG_OBJECT2D o=this.getWindow().GetObject(this.Childrens[i]);
          if (o==null){continue;}
          if (o.Visible==false){continue;}
          if (o.ObjectType==6) {continue;}
          
          o.GetPressedObject(xy, containobject);
          if (containobject.SquarePress>rsquare){retobject=containobject.Object; rsquare=containobject.SquarePress;}       
      }      
      if (retobject==null){        
         for (int i=this.ChildrenCount-1; i>=0; i--){       
          MG_OBJECT2D o=this.getWindow().GetObject(this.Childrens[i]);
          if (o==null){continue;}
          if (o.Visible==false){continue;}
          if (o.ObjectType!=6) {continue;}
          o.GetPressedObject(xy, containobject);
          if (containobject.SquarePress>rsquare){retobject=containobject.Object; rsquare=containobject.SquarePress;}       
         }             
      }  
      containobject.Object=retobject;
      containobject.SquarePress=rsquare;      
    } else {
        // A list or drag container takes the touch itself, scoring the overlap of a touch
        // rectangle with its bounds as a scaled share. Example: an overlap of 50 on an area of 100
        // gives (50<<16)/100 = 32768, times 100 = 3276800. An area of 0 scores 0. The record is
        // kept in TestObject for TouchDown.
        int t[]=Utility.getTouchRect(xy[0], xy[1],0);
        int sq=Utility.getSquare(Utility.Intersect(this.DrawCx, this.DrawCy,this.DrawCx+this.Width, this.DrawCy+this.Height, t));
        int sq1=this.Width*this.Height;
        int per=0;
        if (sq1!=0){
         per=(int)(((sq<<16)/sq1)*100);
        }
        containobject.SquarePress=per;
        containobject.Object=this;
        this.TestObject=containobject;   
        
    }
    } catch (Exception e) {MG_LOG.Print("MG_CONTEINER: GetPressedObject:  Error: "+e.getMessage()); return false;} 
return true;
} 

@Override
public boolean StartOnce(){
try{
        // Resets scroll and selection state for list containers only; the element pitch and
        // Ostatok from CreateList are kept.
        if (this.Parametrs[3]!=MG_CONTAINER.LIST_NONE){
            this.ShiftNow=0;
            this.MoveList=false;
            this.SelectListElement=null;
            this.PressListElement=null;
            this.SelectListIndex=-1;
            this.PressListIndex=-1;
            this.LastElementPos=0;
            this.StartElementPos=0;
        }      
} catch(Exception  e) {MG_LOG.Print("MG_CONTEINER: StartOnce:  Error: "+e.getMessage()); return false;} 
return true;
}    



public boolean CreateList(int ListElementID,int ListElementShift,int ListElementCount,int Indent){
try{
    // Parametrs[3] holds the list type
    if (this.Parametrs[3]==MG_CONTAINER.LIST_NONE){throw new Exception("this container cant be list");}
    // The template must be a visible container of ObjectType 6; otherwise false is returned before
    // anything changes.
    this.ListElement=this.getWindow().GetObject(ListElementID);
    if ((this.ListElement==null)||(this.ListElement.isVisible()==false)){return false;}
    if (this.ListElement.getObjectType()!=6){return false;}
    this.ListElementCount=ListElementCount;
    this.ListElementShift=ListElementShift;
    
    // Clearing comes first because Clone copies Childrens and ChildrenCount. The inner container
    // therefore starts empty and becomes this container's only child.
    this.ChildrenClear();

    this.ListContainer=(MG_CONTAINER)this.Clone();
    this.ListContainer.SetPos(0,0);
    // Zeroing slots 0 to 3 of the copied Parametrs makes the inner container unclipped, not
    // sliding and not itself a list.
    this.ListContainer.Parametrs[0]=0;
    this.ListContainer.Parametrs[1]=0;
    this.ListContainer.Parametrs[2]=0;
    this.ListContainer.Parametrs[3]=0;
    
    this.getWindow().AddObject(this.ListContainer);
    this.ChildrenAdd(this.ListContainer);
    
    this.StartElementPos=0;
    // Each element is a fresh clone of the template placed at k times (size plus shift) along the
    // list axis; for example, width 60 and shift 10 put element 2 at X 140.
    for (int k=0; k<ListElementCount; k++){
         MG_CONTAINER istemp=this.getWindow().CloneConteiner(this.ListElement.ID);
         istemp.Visible=true;
         
         if (this.Parametrs[3]==MG_CONTAINER.LIST_HORISONTAL){ 
         istemp.setX(k*(istemp.getWidth()+ListElementShift)); 
         } else {
         istemp.setY(k*(istemp.getHeight()+ListElementShift));             
         }
         
         this.ListContainer.ChildrenAdd(istemp);
     
    } 
    // Draw positions are passed down to the new elements, then the scroll limits are computed from
    // the element sizes.
    this.СalcDrawPos();
    this.CalcLastElementPos();
       
 
 this.ShiftNow=0;
 this.MoveList=false;
 this.SelectListElement=null;
 this.PressListElement=null;
 this.SelectListIndex=-1;
 this.PressListIndex=-1;
} catch (Exception e) {MG_LOG.Print("MG_CONTEINER: CreateList:  Error: "+e.getMessage()); return false;} 
return true;    
} 

public void CalcLastElementPos(){
 // Reads the first ListElementCount children of ListContainer, so CreateList must have filled
 // them. Elements that start inside the visible length are counted in val3 and summed with spacing
 // in val2; the rest are summed in val4, less one trailing shift. Example, vertical: height 100
 // and five elements of 30 with shift 10 give val3 2, val2 80, Ostatok 20 and val4 110.
 // LastElementPos is then 20-110=-90, where the last element's bottom meets the container's
 // bottom.
 int val1=0;
 int val2=0;
 int val3=0;
 int val4=0;
 this.Ostatok=0; 
 if (this.Parametrs[3]==MG_CONTAINER.LIST_HORISONTAL){ 
        for (int i=0; i<this.ListElementCount; i++){
            MG_OBJECT2D element=this.Window.GetObject(this.ListContainer.getChildrens()[i]);
            if (element.getWidth()+val1<this.getWidth()){val3++; val2=val2+element.getWidth()+this.ListElementShift;}
            else {
            val4=val4+element.getWidth()+this.ListElementShift;                     
            }
            val1=val1+element.getWidth()+this.ListElementShift;
        }
        this.Ostatok=this.getWidth()-val2;
        val4=val4-this.ListElementShift;
        this.ListElementSize=this.ListElement.getWidth()+this.ListElementShift;
 } else {
        for (int i=0; i<this.ListElementCount; i++){
            MG_OBJECT2D element=this.Window.GetObject(this.ListContainer.getChildrens()[i]);
            if (element.getHeight()+val1<this.getHeight()){val3++;  val2=val2+element.getHeight()+this.ListElementShift;}
            else {
            val4=val4+element.getHeight()+this.ListElementShift;                     
            }
            val1=val1+element.getHeight()+this.ListElementShift;
        }
        this.Ostatok=this.getHeight()-val2;
        val4=val4-this.ListElementShift;
        this.ListElementSize=this.ListElement.getHeight()+this.ListElementShift;    
    }
            
// When every element fits, the lower limit equals the upper one and the list cannot scroll.
if (this.ListElementCount>val3){ this.LastElementPos=this.Ostatok-val4;} else { this.LastElementPos=this.StartElementPos;}
}    

public MG_OBJECT2D GetElement(int listindex){
  if (this.Parametrs[3]==MG_CONTAINER.LIST_NONE){return null;}
  // Valid indexes run from 0 to ListElementCount-1; anything else, a non-list container or a list
  // before CreateList gives null.
  if ((listindex<0)||(listindex>=this.ListElementCount)){return null;}
  if (this.ListContainer==null){return null;}
return this.getWindow().GetObject(this.ListContainer.GetChildren(listindex).getID());
}
            
    
@Override
public boolean TouchDown(int[]xy){
try{
cTouchX=xy[0];
cTouchY=xy[1];
// With no drag axis set, the touch starts a list gesture; with one set, it starts a drag and
// raises the shared DragListNow flag.
if ((this.Parametrs[4]==0) && (this.Parametrs[5]==0)){
if (this.ListContainer==null){return false;}
// Touches are ignored while the inner container is still moving to a snapped position.
if (this.ListContainer.MoveToNow==true){ return false;}
if (this.Parametrs[3]==MG_CONTAINER.LIST_HORISONTAL){ ShiftNow=this.ListContainer.getX();} else { ShiftNow=this.ListContainer.getY();}
this.MoveList=true;
this.ScrollDistanse=0;
this.ScrollX=0;
this.ScrollY=0;
this.PressListElement=null;
this.PressListIndex=-1;
int rsquare=0;
// Hit-tests each visible element and keeps the one with the largest overlap as the pressed
// element, remembering its index in the inner container.
for (int i=0; i<this.ListContainer.ChildrenCount; i++){
   MG_OBJECT2D o=this.getWindow().GetObject(this.ListContainer.Childrens[i]);
   if (o!=null){
     if (o.Visible==true){  
      o.GetPressedObject(xy,this.TestObject);
      if (TestObject.SquarePress>rsquare){
          // a switch-type button cannot become the pressed element
          boolean notbutton=true;
          if (TestObject.Object.getObjectType()==2){
              if (TestObject.Object.getParametrs(0)==2){ notbutton=false;}
          }
          if (notbutton==true){
          this.PressListIndex=i;
          this.PressListElement=TestObject.Object;
          rsquare=TestObject.SquarePress;
          }
      }
     }   
   }    
}

// The previous selection is released only when a different element was pressed; the new one gets
// TouchDown and becomes the selection.
if ((this.SelectListElement!=null)&&(this.SelectListElement!=this.PressListElement)){this.SelectListElement.TouchUP(xy);} 
if  (this.PressListElement!=null) {this.PressListElement.TouchDown(xy);}
SelectListElement=PressListElement;
SelectListIndex=PressListIndex;
} else {
    MG_CONTAINER.DragListNow=true;
}    

} catch (Exception e) {MG_LOG.Print("MG_CONTEINER: TouchDown:  Error: "+e.getMessage()); return false;} 
return true;    
} 

@Override
public boolean TouchMove(int[]xy){ 
 try{
 if (this.MoveList==true){
     int dx=xy[0]-cTouchX;
     int dy=xy[1]-cTouchY;
     
     // Before the threshold, ScrollX and the touch origin stay fixed, so s is the total offset
     // from TouchDown. Moves to 10, 20 and 30 add 10, 20 and 30, crossing 50 on the third event.
     int s=0;
     if (this.Parametrs[3]==MG_CONTAINER.LIST_HORISONTAL){s=this.ScrollX+dx;}
     else {s=this.ScrollY+dy;}
     this.ScrollDistanse=this.ScrollDistanse+Math.abs(s);
     
     // Past the threshold the gesture is a scroll. The pressed element gets TouchUP and both press
     // and selection are cleared, so the later TouchUP posts index -1.
     if ((this.ScrollDistanse)> MG_CONTAINER.SELECT_ADMISSION){
       if (this.PressListElement!=null){this.PressListElement.TouchUP(xy);};
       this.PressListElement=null;
       this.PressListIndex=-1;
       this.SelectListElement=null;
       this.SelectListIndex=-1;     
       // scrolling past either end moves at half speed
       if (s>0){
         // A target above StartElementPos, or below LastElementPos for a backward move, halves
         // this event's delta.
         if (this.ShiftNow+s<=this.StartElementPos){}
         else { dx=dx/2; dy=dy/2;}
       } else if (s<0){
         if (this.ShiftNow+s>=this.LastElementPos){} else { dx=dx/2; dy=dy/2;}
       }
       this.ScrollX=this.ScrollX+dx;;
       this.ScrollY=this.ScrollY+dy;   
       // The touch origin moves only once scrolling has begun, so each later delta is measured
       // from the previous event.
       cTouchX=xy[0];
       cTouchY=xy[1];
       int d;
       if (this.Parametrs[3]==MG_CONTAINER.LIST_HORISONTAL){ d=this.ScrollX;} else { d=this.ScrollY;}
           // The inner container is placed directly at the start offset plus the scroll so far;
           // message 7 carries 0 for a negative scroll and 1 otherwise.
           if (this.Parametrs[3]==MG_CONTAINER.LIST_HORISONTAL){ this.ListContainer.setX(ShiftNow+d);} else {this.ListContainer.setY(ShiftNow+d);}
           if (d<0){ MG_ENGINE.AddMessage(new int[]{7, 0}); } else { MG_ENGINE.AddMessage(new int[]{7, 1});}
           this.СalcDrawPos();
           this.Window.TouchMoveScrollBar();
       
     }   
 }  else {
   // Drag mode: each child moves by the finger delta. Children anchored by bit 4 or 16 take the
   // delta as is. Other anchors subtract X or Y in СalcDrawPos, so the delta is negated to move
   // them the same way on screen.
   if ((this.Parametrs[4]!=0)||(this.Parametrs[5]!=0)){   
       for  (int i=0; i<this.ChildrenCount; i++){
           MG_OBJECT2D o=this.Window.GetObject(this.Childrens[i]);
           if (o==null){continue;} 
           if (this.Parametrs[4]!=0){    
               if (Utility.CheckBit(o.Align, 4)){
                   o.incX(xy[0]-cTouchX);
               } else {o.incX(-(xy[0]-cTouchX));}
           }          
           if (this.Parametrs[5]!=0){    
               if (Utility.CheckBit(o.Align, 16)){
                   o.incY(xy[1]-cTouchY);
               } else {o.incY(-(xy[1]-cTouchY)); }
           }           
           o.СalcDrawPos();
       }   
       cTouchX=xy[0];
       cTouchY=xy[1];
   }
}
} catch(Exception e) {MG_LOG.Print("MG_CONTEINER: TouchMove:  Error: "+e.getMessage()); return false;} 
return true;    
} 

/**
 * Shared by every container: a drag TouchDown sets it and the drag TouchUP clears it; while it is
 * true, Animate skips slide movement.
 */
public static boolean DragListNow=false;

@Override
public boolean TouchUP(int[]xy){
 try{
   
  if (this.MoveList==true){
    this.MoveList=false;
    int d=0;
    // Only a gesture past SELECT_ADMISSION moves the list; a tap just posts message 4 with the
    // pressed index.
    if (this.ScrollDistanse>MG_CONTAINER.SELECT_ADMISSION){   
    if (this.Parametrs[3]==MG_CONTAINER.LIST_HORISONTAL){ d=this.ScrollX;} else { d=this.ScrollY;}
    // snap the shift to a whole element
    if (d!=0){
      // A forward scroll snaps toward zero by integer division: start -80 plus d 30 gives -50, and
      // -50/40 = -1 gives -40 with pitch 40. A backward scroll snaps one pitch further, measured
      // from Ostatok: start 0 plus d -50 gives -50, (-50-20)/40-1 = -2, so -80+20 = -60.
      if (d>0){
       this.ShiftNow=this.ShiftNow+d;
       this.ShiftNow=(this.ShiftNow/this.ListElementSize+0)*this.ListElementSize;
       } else {
       this.ShiftNow=this.ShiftNow+d;
       this.ShiftNow=((this.ShiftNow-this.Ostatok)/this.ListElementSize-1)*this.ListElementSize+this.Ostatok;
       }
    }
         
    // The target is clamped to StartElementPos after a forward scroll or to LastElementPos after a
    // backward one. dist marks a clamp and picks speed ListElementSize/2 instead of
    // ListElementSize/6; with pitch 40 that is 20 against 6.
    int c=this.ShiftNow;
    int dist=0;
    if (d>0){
      if (c>this.StartElementPos){ c=this.StartElementPos; dist=1;} else {}
    }  else if (d<0){
      if (c>=this.LastElementPos){} else { c=this.LastElementPos; dist=1;}    
    } 

    if (dist==0){
           if (this.Parametrs[3]==MG_CONTAINER.LIST_HORISONTAL){ this.ListContainer.SetMoveTo(c,0,this.ListElementSize/6);} else { this.ListContainer.SetMoveTo(0,c,this.ListElementSize/6);}
           this.СalcDrawPos();
    } else {
           if (this.Parametrs[3]==MG_CONTAINER.LIST_HORISONTAL){ this.ListContainer.SetMoveTo(c,0,this.ListElementSize/2);} else { this.ListContainer.SetMoveTo(0,c,this.ListElementSize/2);}
           this.СalcDrawPos();
    }
    
    }
  // Posted for every list gesture, with -1 when nothing was pressed or a scroll cancelled the
  // press.
  MG_ENGINE.AddMessage(new int[]{4, this.PressListIndex});
  } else { if ((this.Parametrs[4]!=0)||(this.Parametrs[5]!=0)){   
       for  (int i=0; i<this.ChildrenCount; i++){
           MG_OBJECT2D o=this.Window.GetObject(this.Childrens[i]);
           if (o==null){continue;} 
           if (this.Parametrs[4]!=0){    
               if (Utility.CheckBit(o.Align, 4)){
                   o.incX(xy[0]-cTouchX);
               } else {o.incX(-(xy[0]-cTouchX));}
           }          
           if (this.Parametrs[5]!=0){    
               if (Utility.CheckBit(o.Align, 16)){
                   o.incY(xy[1]-cTouchY);
               } else {o.incY(-(xy[1]-cTouchY));}
           }           
           o.СalcDrawPos();
           
       }
     MG_CONTAINER.DragListNow=false;       
   } }   
} catch (Exception e) {MG_LOG.Print("MG_CONTEINER: TouchUp:  Error: "+e.getMessage()); return false;} 
return true;     
}  

public int getOffset(){
 // Live position of the inner container on the list axis; while it animates, this can differ from
 // getShift's snapped target.
 if (this.Parametrs[3]!=MG_CONTAINER.LIST_NONE){
     if (this.ListContainer==null){return 0;}
     if (this.Parametrs[3]==MG_CONTAINER.LIST_HORISONTAL){return this.ListContainer.getX();} else { return ListContainer.getY();}
 }
return 0;
}    

public int getShift(){
    // ShiftNow is the offset captured at the last TouchDown, or the snapped target after a scroll.
    if (this.Parametrs[3]!=MG_CONTAINER.LIST_NONE){return this.ShiftNow;}
return 0;    
}    

public void setShift(int shift){
  if (this.Parametrs[3]!=MG_CONTAINER.LIST_NONE){
      if (this.ListContainer==null){return;}
           if (this.Parametrs[3]==MG_CONTAINER.LIST_HORISONTAL){ 
                this.ListContainer.setX(shift);} 
           else {
                this.ListContainer.setY(shift);            
           }
          // After jumping to shift, the inner container moves to shift clamped into
          // LastElementPos..StartElementPos. With limits -90 and 0, a shift of 30 settles at 0,
          // -120 settles at -90, and -50 stays at -50.
          int c=0;
          if (shift>this.StartElementPos){
            c=this.StartElementPos;
          } else {c=shift;}
          if (shift<this.LastElementPos){
            c=this.LastElementPos;
          }
          if (this.Parametrs[3]==MG_CONTAINER.LIST_HORISONTAL){ this.ListContainer.SetMoveTo(c,0,this.ListElementSize/6);} else { this.ListContainer.SetMoveTo(0,c,this.ListElementSize/6);}
          this.СalcDrawPos();
  }
}    

public short[] getChildrens(){
    return this.Childrens;
}    

public void setChildrens(short[] childrens){
    // The count passes through byte, so it matches the array length only for lengths up to 127;
    // every slot of the new array counts as a child.
    this.Childrens=childrens;
    this.ChildrenCount=(short)(byte)childrens.length;
}

public short getChildrenCount(){
    return this.ChildrenCount;
}    

public void setChildrenCount(byte childrencount){
    // Takes a byte, so counts above 127 cannot be set through this method.
    this.ChildrenCount=childrencount;
}    

public MG_OBJECT2D getSelectListElement(){
    return this.SelectListElement;
}    

public void setSelectListElement(MG_OBJECT2D elm){
    // Setting the selection directly skips the TouchUP that TouchDown sends to a replaced
    // selection.
    this.SelectListElement=elm;
}    

public int getSelectListIndex(){
    return this.SelectListIndex;
}    

public void setSelectListIndex(int index){
    this.SelectListIndex=index;
}    

public int getListType(){
    return this.Parametrs[3];
}    

public int getStartElementPos(){
    return this.StartElementPos;
}    

public void setStartElementPos(int pos){
    // Upper scroll limit. CreateList and StartOnce reset it to 0, and CalcLastElementPos copies it
    // into the lower limit when all elements fit.
    this.StartElementPos=pos;
}    

public int getLastElementPos(){
    return this.LastElementPos;
}    
public void setLastElementPos(int lastpos){
    // Lower scroll limit; the next CalcLastElementPos call overwrites it.
    this.LastElementPos=lastpos;
}    



}
