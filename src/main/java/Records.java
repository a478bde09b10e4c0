/**
 * Keeps a static ten-row high-score table as parallel number, name and score arrays, plus the
 * index of the current player's row, and serializes it with MG_DATA_BUFFER. addRecord only tests
 * whether a score would qualify; addRecord_ inserts or moves a name and keeps scores in descending
 * order by shifting rows down.
 */
public class Records 
{
	private static int [] numberList;
	private static String[] nameList;
	private static int[] scoreList;
	private static int currentUser;
	
	/**
	 * Layout is count, current row, then a number, name and score for each row; setData reads back
	 * the same order.
	 */
	public static byte[] getData() 
	{
		MG_DATA_BUFFER mg_data_buffer = new MG_DATA_BUFFER(2048);
		int n = numberList.length;
		mg_data_buffer.write(n);
		mg_data_buffer.write(currentUser);
		for (int i = 0; i < n; i++) {
			mg_data_buffer.write(numberList[i]);
			mg_data_buffer.write(nameList[i]);
			mg_data_buffer.write(scoreList[i]);
		}
		
		return mg_data_buffer.getData();
	}
	
	public static void setData(byte[] data) 
	{
		MG_DATA_BUFFER mg_data_buffer = new MG_DATA_BUFFER(data);
		int n = mg_data_buffer.readInt();
		currentUser = mg_data_buffer.readInt();
		numberList = new int [n];
		nameList = new String [n];
		scoreList = new int [n];
		
		for (int i = 0; i < n; i++) {
			numberList[i] = mg_data_buffer.readInt();
			nameList[i] = mg_data_buffer.readString();
			scoreList[i] = mg_data_buffer.readInt();
		}
	}
	
	static {
		setTestRecords();
	}
	
	private static void setTestRecords(){
		numberList=new int[]{1,2,3,4,5,6,7,8,9,10};
		nameList  =new String[]{" "," "," "," "," "," "," "," "," "," "};
		scoreList =new int[]{0,0,0,0,0,0,0,0,0,0};
		currentUser=-1;
	}
	
	public static int [] getNumberList(){
		return numberList;
	}
	public static String[] getNameList(){
		return nameList;
	}
	public static int[] getScoreList(){
		return scoreList;
	}
	public static int getCurrentPos(){
		return currentUser;
	}
	
	public static void setRecords(int[] number, String[] name, int[] scores, int current){
		numberList=number;
		nameList=name;
		scoreList=scores;
		currentUser=current;
	}
	
	/**
	 * Returns true when the score is at least any row's score, so with the placeholder zeros every
	 * non-negative score qualifies.
	 */
	public static boolean addRecord(String name, int numberScore)
	{
		int newPos = -1;
		
		for (int i = scoreList.length - 1; i >= 0; i--) 
		{
			if (numberScore >= scoreList[i]) 
			{
				newPos = i;
			}
		}
		
		if (newPos >= 0) return true;
		else return false;
	}
	
	public static void addRecord_(String name, int numberScore)
	{
		int curPos = -1;
		
		for (int i = 0; i < nameList.length; i++) 
		{
			if (name.equals(nameList[i])) 
			{
				curPos = i;
				break;
			}
		}
		
		// A new name scoring below the last row is not added.
		if (curPos == -1 && numberScore < scoreList[scoreList.length - 1]) 
		{			
			return;
		}
		
		// An existing name that scores less than its stored entry only becomes the current row.
		if (curPos != -1 && numberScore < scoreList[curPos]) 
		{
			currentUser = curPos;
			return;
		}
		
		if (curPos == -1) 
		{
			// A new name starts at the last row and moves up while it beats the row above, so the
			// old last row is lost: with [50,40,30,...] a score of 35 lands at index 2. The rank
			// numbers are not shifted.
			int newPos = scoreList.length - 1;			
									
			while (newPos > 0 && numberScore > scoreList[newPos - 1]) 
			{
				scoreList[newPos] = scoreList[newPos - 1];
				nameList [newPos] = nameList [newPos - 1];
				newPos--;
			}
			
			nameList[newPos] = name;
			scoreList[newPos] = numberScore;
			currentUser = newPos;
		}
		else if (curPos == 0 || (curPos > 0 && numberScore < scoreList[curPos-1]))
		{
			// Reached when the name is already first or scores below the row above, so it stays in
			// place.
			nameList[curPos] = name;
			scoreList[curPos] = numberScore;
			currentUser = curPos;
		}
		else if (curPos > 0)// если пользователь в табеле и получил очков больше, чем предыдущий в таблице
		{
			int newPos = curPos;			
						  
			// A higher score moves up past lower rows, which shift down over the old row:
			// [50,40,30] with the name at index 2 and a score of 45 gives [50,45,40].
			while (newPos > 0 && numberScore > scoreList[newPos - 1]) 
			{
				scoreList[newPos] = scoreList[newPos - 1];
				nameList [newPos] = nameList [newPos - 1];
				newPos--;
			}			
			nameList[newPos] = name;
			scoreList[newPos] = numberScore;
			currentUser = newPos;
		}
	}
}
