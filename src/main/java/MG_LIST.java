/**
 * Holds an integer array field, Data, and a constructor that takes a size.
 */
public class MG_LIST
{
	int[] Data;	
	
	public MG_LIST(int size)
	{
	}
}
