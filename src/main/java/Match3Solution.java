/**
 * Finds runs of three or more equal values on a square int grid and lists neighbour swaps that
 * would create one. calc scans every row and then every column through testLine, which splits a
 * line into run lengths and lets UNIVERSAL cells join a neighbouring run, then overwrites the grid
 * with match group numbers, 0 meaning unmatched. getMove tries each allowed horizontal and
 * vertical swap on a copy of the table, runs calc on it and records swaps that yield any group.
 * Scratch arrays are allocated once and reused, so testLine's result is valid only until its next
 * call.
 */
public class Match3Solution
{
	/**
	 * Wildcard cell; values at or above it are never a colour a wildcard can join.
	 */
	public static final int UNIVERSAL = 100;
	public static final int UNUSED = 101;
	
	private int SIZE_AREA;

	public Match3Solution(final int w)
	{
		  SIZE_AREA = w;
		  calcTemp = new int[SIZE_AREA][SIZE_AREA];
		  calcData = new int[SIZE_AREA];
		  
		  getMoveTemp= new int[SIZE_AREA][SIZE_AREA];

		  getMoveRes= new int[SIZE_AREA * SIZE_AREA][13];
		  
		  testLineRet=new int[SIZE_AREA];	
		  testLineType=new int[SIZE_AREA];	
		  testLineRet2=new int[SIZE_AREA];	
		  testLineRes=new int[SIZE_AREA];	
	}
	
	private int[] calcData;
	private int[][] calcTemp;

	public void calc(int arr[][])
	{
	  int[] data = calcData;
      int[][] temp = calcTemp;
	  clearArray(temp);
	  

	    int group = 1;

	    //test lines
	    for (int i = 0; i < SIZE_AREA; ++i)
	    {
	      for (int j = 0; j < SIZE_AREA; ++j)
	      {
	        if (arr[i][j] == UNUSED) data[j] = -1;
	        else data[j] = arr[i][j];
	      }

	      int[] result = testLine(data);
	      int shift = 0;
	      // Run lengths sum to the line length, so shift is the index of the run's first cell; a
	      // -1 ends the list early.
	      for (int q = 0; q < result.length && result[q] >= 0; ++q)
	      {
	        int pos = result[q];
	        if (pos < 3)
	        {
	          shift += pos;
	          continue;
	        }
	        // set to match group ID position on board

	        for (int k = 0; k < pos; k++)
	        {
	          // In the row pass no cell holds a group yet, since runs in one row never overlap.
	          int e = temp[i][shift + k];
	          if (e != 0)
	          {
	            for (int l = 0; l < pos; ++l)
	              temp[i][shift + l] = e;
	            --group;
	            break;
	          }
	          temp[i][shift + k] = group;
	        }
	        shift += pos;
	        ++group;
	      }
	    } // test lines

	    for (int i = 0; i < SIZE_AREA; ++i)
	    {
	      for (int j = 0; j < SIZE_AREA; ++j)
	      {
	        if (arr[j][i] == UNUSED) data[j] = -1;
	        else data[j] = arr[j][i];
	      }

	      int[] result = testLine(data);
	      int shift = 0;
	      for (int q = 0; q < result.length && result[q] >= 0; ++q)
	      {
	        int pos = result[q];
	        if (pos < 3)
	        {
	          shift += pos;
	          continue;
	        }
	        for (int k = 0; k < pos; ++k)
	        {
	          // A column run touching a row group takes that group and rolls the counter back,
	          // joining L and T shapes: row 2 columns 0 to 2 get group 1; column 0 rows 0 to 2
	          // marks rows 0 and 1 with 2, finds 1 at row 2, rewrites all three to 1, and group
	          // stays 2.
	          int e = temp[shift + k][i];
	          if (e != 0)
	          {
	            for (int l = 0; l < pos; ++l)
	              temp[shift + l][i] = e;
	            --group;
	            break;
	          }
	          temp[shift + k][i] = group;
	        }
	        shift += pos;
	        ++group;
	      }
	    } // test columns
	    copyArray(temp, arr);
	  }	  
	
	private void clearArray(int[][] arr)
	{
		int SIZE=SIZE_AREA;
	    for (int i = 0; i < SIZE; ++i)
	      for (int j = 0; j < SIZE; ++j)
	        arr[i][j] = 0;	
	}
	
	private void copyArray(int[][] source, int[][] dest)
	{
		int SIZE=SIZE_AREA;
		 for (int i = 0; i < SIZE; ++i)
		    for (int j = 0; j < SIZE; ++j)
		      dest[i][j] = source[i][j];
			
	}

	private boolean isComplete(int[][] temp)
	{
		int SIZE=SIZE_AREA;
	    for (int i = 0; i < SIZE; ++i)
	      for (int j = 0; j <SIZE; ++j)
	        if (temp[i][j] > 0)
	          return true;
	    return false;
	  }
	
	private int[][]getMoveTemp;
	private int[][]getMoveRes;
	
	/**
	 * tableState marks unswappable cells with -1; table is not changed, since each try swaps a
	 * fresh copy. A move is stored as {row, column, 0} for a swap with the right neighbour or
	 * {row, column, 1} with the one below, and unused rows of moves keep -1 in column 0.
	 */
	public void getMove(final int table[][],int tableState[][],int[][]moves)
	{
	  final int WIDTH = 1;
	  final int SIZE=SIZE_AREA, SIZE_ARR=SIZE-1;
      clearArray(getMoveTemp);
	  int[][] temp = getMoveTemp;

	  int rCount = 0;

	  for(int ii=0; ii<moves.length; ii++) moves[ii][0]=-1;

	  //test horizontal
	  for (int i = 0; i < SIZE; ++i)
	    for (int j = 0; j < SIZE_ARR; ++j)
	    {
		  if ((tableState[i][j]==-1)||(tableState[i][j+WIDTH]==-1)) continue;
	      copyArray(table, temp);
	      int t = temp[i][j];
	      temp[i][j] = temp[i][j + WIDTH];
	      temp[i][j + WIDTH] = t;

	      calc(temp);
	      if (!isComplete(temp)) continue;
	      moves[rCount][0]=i;
	      moves[rCount][1]=j;
	      moves[rCount][2]=0;
	      ++rCount;
	      if (rCount >= temp.length) return; //maximum results
	    }

	  //test vertical
	  for (int i = 0; i < SIZE; ++i)
	    for (int j = 0; j < SIZE_ARR; ++j)
	    {
		  if ((tableState[j][i]==-1)||(tableState[j+WIDTH][i]==-1)) continue;
	      copyArray(table, temp);
	      int t = temp[j][i];
	      temp[j][i] = temp[j + 1][i];
	      temp[j + 1][i] = t;
	      calc(temp);
	      if (!isComplete(temp)) continue;

	      moves[rCount][0]=j;
	      moves[rCount][1]=i;
	      moves[rCount][2]=1;
	      ++rCount;
	      if (rCount >= temp.length) return; //maximum results
	    }
	}
	
	private int[]testLineRet;	
	private int[]testLineType;
	private int[]testLineRet2;	
	private int[]testLineRes;
	
	private int[] testLine(int[] data)
	{
	  int[]ret=testLineRet;
	  int[]type=testLineType;
	  
	  int p=-1,l=0,e=255;
	  
	  for(int i=0; i<data.length; i++)
	  {
	    if (data[i]==-1)//skip elem
	    {
	      p++;
	      ret[p]=1;
	      type[p]=UNUSED;
	      e=255;
	    } else
	    if (data[i]==UNIVERSAL)//universal
	    {
	      p++;
	      ret[p]=1;
	      type[p]=UNIVERSAL;
	      e=data[i];
	    } else
	    if (data[i]!=e)//next elem
	    {
	      p++;
	      ret[p]=1;
	      e=data[i];
	      type[p]=e;
	    } else//cur elem
	      ret[p]++;
	  }l=p+1;
	  
	  
	  int j=0;
	  int[] ret2=testLineRet2;

	  for(int i=0; i<l; i++)
	  {
	    if (type[i]==UNIVERSAL)//universal
	    {
	      int ne=-1,lenne=0,pe=-1,lenpe=0;
	      if (i>0)
	      {
	       pe=type[i-1];
	       if (pe<UNIVERSAL) lenpe=(ret[i-1]>1)?ret[i-1]:0;
	       else pe=-1;
	      }
	      if (i<l-1)
	      {
	       ne=type[i+1];
	       if (ne<UNIVERSAL) lenne=(ret[i+1]>1)?ret[i+1]:0;
	       else ne=-1;
	      }
	      // Same colour on both sides joins all three: A A * A gives one run of 4 in place of the
	      // stored 2; marking the neighbours UNIVERSAL stops a later wildcard from extending this
	      // run.
	      if ((pe==ne) && (pe!=-1))//combine elements
	      {
	        ret2[j-1]=ret[i-1]+ret[i+1]+1; 
	        type[i-1]=UNIVERSAL;
	        type[i+1]=UNIVERSAL;
	        i++;
	      } else
	      if ((pe>=0) && (lenpe>lenne))//+1 previous
	      {
	        // The previous run takes the wildcard only if it is longer than the next, a one-cell
	        // run counting as 0.
	        ret2[j-1]++;
	      } else
	      if ((ne>=0) && (lenne>1))//+1 next
	      {
	        // Otherwise a next run of two or more takes it: B B * C C C gives runs 2 and 4.
	        ret2[j]=ret[i+1]+1;
	        type[i+1]=UNIVERSAL;
	        j++;
	        i++;
	      } else
	      {
	        ret2[j]=ret[i];
	        j++;
	      }
	    } else
	    {
	    ret2[j]=ret[i];
	    j++;
	    }
	  }
	  
	  int res[] = testLineRes;
	  for (int i = 0; i < j; ++i) res[i] = ret2[i];
	  if (j < res.length) res[j] = -1;
	  return res;
	}
}
