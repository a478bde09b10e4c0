/*
 * Tracks request/reply messages in parallel arrays. SendMessage records a pending send with a wait
 * time and a try count; replies are queued by onReceive or, in emulation, by EmulateServerAnser
 * from a resource. Perform, called repeatedly, counts the timers down by DelayTime, matches due
 * replies to pending sends, reports Accept or TimeOut through AddMessage to MG_ENGINE, and drops
 * replies that are empty or unmatched. GetMessage then hands out a kept reply by ID. When
 * networking is disabled, Perform, GetMessage, SendMessage, EmulateServerAnser and both Expand
 * methods return false or null.
 */
import java.lang.reflect.Array;

public class MG_NET implements MG_NET_LISTENER
{
	/**
	 * Both flags are read once from MG_CONFIG at construction, and the arrays are allocated only
	 * when Enable is true.
	 */
	boolean 	Enable 				= MG_CONFIG.isUseNet();
	boolean 	Emulate				= MG_CONFIG.isEmulateNet();
		
	int SendMessageCount = 0;
	int TakenMessageCount = 0;
	
	int	tmpMessageCount;
	
	// Messages taken from net
	 int TakenArraySize;
	 /**
	  * TakenMessageID, TakenMessage and WaitEmulate are parallel: index i of each describes the
	  * same received reply, and only the first TakenMessageCount entries are live.
	  */
	 int[] TakenMessageID;
	 byte[][] TakenMessage;
	 
	 // Message to be sent to net
	 int SendArraySize;
	 /**
	  * SendMessageID, SendMessages, WaitTime and TryCount are parallel by index over the first
	  * SendMessageCount entries.
	  */
	 int[] SendMessageID;
	 byte[][] SendMessages;
	 /**
	  * WaitTime holds the time left before the send times out and TryCount the attempts left; both
	  * are reset from MG_CONFIG when a message is recorded.
	  */
	 int[] WaitTime;
	 int[] TryCount;
	 /**
	  * WaitEmulate is indexed like the taken arrays and holds the delay left before Perform
	  * handles each received reply.
	  */
	 int[] WaitEmulate;
	 int DelayTime;

	 // Array for updating sending log

	int[][] tmpMessage;
	/**
	 * Row count of tmpMessage; each row is {message ID, status, in-use flag}, and a row whose flag
	 * is 0 is free for AddMessage.
	 */
	int tmpMessageArraySize;
	
	private boolean connected;
	
	public final static int Accept = 0;
	public final static int TimeOut = 1;
	public final static int Desync = 2;
  	  
	int emulateID;
	
	public MG_NET()
	{
		if (Enable)
		{	
			// Array.newInstance with dimensions {n, 3} builds n rows of three ints, like new
			// int[n][3].
			tmpMessage = (int[][]) Array.newInstance(int.class, new int[] {MG_CONFIG.getMaxTakenMessage(), 3});
			tmpMessageArraySize		= MG_CONFIG.getMaxTakenMessage();
			
			TakenArraySize 			= MG_CONFIG.getMaxTakenMessage();
			SendArraySize 			= MG_CONFIG.getMaxTakenMessage();
			
			TakenMessageID			= new int[MG_CONFIG.getMaxTakenMessage()];
			TakenMessage 			= new byte[MG_CONFIG.getMaxTakenMessage()][]; 
			
			SendMessageID 			= new int[MG_CONFIG.getMaxTakenMessage()]; 
			SendMessages 			= new byte[MG_CONFIG.getMaxTakenMessage()][];
			
			WaitTime 				= new int[MG_CONFIG.getMaxTakenMessage()];
			TryCount 				= new int[MG_CONFIG.getMaxTakenMessage()];
			WaitEmulate 			= new int[MG_CONFIG.getMaxTakenMessage()];
			
			// Amount subtracted from every wait timer on each Perform call.
			DelayTime = MG_ENGINE.getTaktMilisecDelay(); 
		}
		
		
	}
	@Override
	public void onDisconnect()
	{
	}
	@Override
	public void onConnection()
	{
		try
		{
			connected = true;
			MG_LOG.Print("MG_NET.onConnection()", 3);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	@Override
	public void onReceive(byte[] data, int length)
	{
		// received data is ignored in emulation mode
		if (Emulate) return;
		
		MG_LOG.Print("MG_NET.onReceive()", 3);
		
		// Wire format is a 4-byte ID followed by the payload; a reply of only 4 bytes is stored
		// without a payload.
		MG_DATA_BUFFER readBuffer = new MG_DATA_BUFFER(data);
			
		int messageId = 0;
		
		messageId = readBuffer.readInt();
		
		// Resets the delay of the slot the next message will occupy, growing the arrays first
		// when they are full.
		if (TakenMessageCount >= TakenArraySize) ExpandTakenArray();
		// Delay 0 makes the reply due on the next Perform, since 0 minus a positive DelayTime is
		// negative; PutInputMessage appends at this same index.
		WaitEmulate[TakenMessageCount] = 0;

		// read data from stream
		if (length > 4 )
		{
			byte[] mData = new byte[length - 4];
			
			// skip 4-byte message ID
			System.arraycopy(readBuffer.getData(), 4, mData, 0, length - 4);
			PutInputMessage(messageId, mData);
		}
		else PutInputMessage(messageId, null);
		
	}
	
	/**
	 * Grows the taken arrays and WaitEmulate by exactly one slot, copying the old entries, so each
	 * overflow costs a full copy.
	 */
	public boolean ExpandTakenArray()
	{
		if (!Enable) return false;
		
		try
		{
			byte[][] mMessage = new byte[TakenArraySize + 1][];
			int[] mMessageID = new int[TakenArraySize + 1];
			
			if (TakenMessage != null)
				System.arraycopy(TakenMessage, 0, mMessage, 0, TakenArraySize);
			
			if (TakenMessageID != null)
				System.arraycopy(TakenMessageID, 0, mMessageID, 0, TakenArraySize);
			
			int[] mWaitEmulate = new int[TakenArraySize + 1];
			if (WaitEmulate != null)
				System.arraycopy(WaitEmulate, 0, mWaitEmulate, 0, TakenArraySize);
			
			TakenMessage 		= mMessage;
			TakenMessageID 		= mMessageID;
			WaitEmulate 		= mWaitEmulate;
			TakenArraySize++;
		}
		catch (Exception e)
		{
			MG_LOG.Print("MG_NET: ExpandTakenArray: Error: " + e.getMessage());
			return false;
		}
	
		return true;
	}
	
	public boolean ExpandSendArray()
	{
		if(!Enable) 	return false;
		
		try
		{
			// WaitEmulate is not grown here; it is grown with the taken arrays in ExpandTakenArray.
			int[] 	   mTryCount = new int[SendArraySize + 1];
			int[] 	   mWaitTime = new int[SendArraySize + 1];
			int[]      mMessageID = new int[SendArraySize + 1];
			byte[][] mMessageData = new byte[SendArraySize + 1][];
			
			if (TryCount != null)
				System.arraycopy(TryCount, 0, mTryCount, 0, SendArraySize);			
			
			if(WaitTime != null)
				System.arraycopy(WaitTime, 0, mWaitTime, 0, SendArraySize);
			
			if(SendMessageID != null)
				System.arraycopy(SendMessageID, 0, mMessageID, 0, SendArraySize);
			
			if (SendMessages != null)
			{
				for (int i = 0; i < SendArraySize; i++)
				{
					mMessageData[i] = SendMessages[i];
				}
			}
			
			SendMessageID			= mMessageID;
			SendMessages			= mMessageData;
			WaitTime				= mWaitTime;
			TryCount				= mTryCount;
			
			SendArraySize++;
		}
		catch(Exception e)
		{
			MG_LOG.Print("MG_NET: ExpandSendArray: Error: " + e.getMessage());
			return false;
		}
		return true;
	}
	
	   // Add Message to the input messages array
	private void PutInputMessage(int messageId, byte[] MessageData)
	{
		if (TakenMessageCount >= TakenArraySize)
		{
			ExpandTakenArray();
		}
		
		TakenMessageID[TakenMessageCount] 	= messageId;
		TakenMessage[TakenMessageCount] 	= MessageData;
		
		TakenMessageCount++;
	}

	/**
	 * Frees the first sending-log row with this ID, then removes entry aPos by shifting later
	 * entries down: with three entries, removing 0 moves 1 and 2 to 0 and 1 and clears slot 2.
	 */
	private byte[] GetInputMessage(int aPos)
	{
		int j = 0;
		
		int SentMessageID = TakenMessageID[aPos];
		
		boolean f = false;
		
		// Search MessageID in messages sending log
		for (j = 0;j < tmpMessageArraySize; j++)
		{
			// f stops the search at the first matching row, so later rows with the same ID keep
			// their flag.
			if(!f)
			{
				if(tmpMessage[j][0] == SentMessageID)
				{
					tmpMessage[j][2] = 0;
					f = true;
				}
			}
		}
		
		byte[] lastMessage = TakenMessage[aPos];
		
		// Delete Message from input massages array		
		for (int i = aPos; i < TakenMessageCount-1; i++)
		{
			TakenMessageID[i] = TakenMessageID[i+1];
			TakenMessage[i] = TakenMessage[i+1];
			WaitEmulate[i] = WaitEmulate[i+1];
		}
		
		TakenMessageID[TakenMessageCount-1] = 0;
		TakenMessage[TakenMessageCount-1] = null;
		WaitEmulate[TakenMessageCount-1] = 0;
		TakenMessageCount--;
		
		return lastMessage;
	}

	// Add Message to the sent messages array
	private void PutSendMessage(int messageID, byte[] MessageData)
	{
		if (SendMessageCount >= SendArraySize) ExpandSendArray();
		
		SendMessageID[SendMessageCount] = messageID;
		SendMessages[SendMessageCount] = MessageData;
		WaitTime[SendMessageCount] = MG_CONFIG.getWaitTime();
		TryCount[SendMessageCount] = MG_CONFIG.getTryCount();
		SendMessageCount++;
	}

	// get and Delete Message from the sent messages array 
	private boolean GetSendMessage(int messageID)
	{           
	    int i = 0;
	    int index = -1;

	    while( ( i < SendMessageCount ) &&
	           ( index == -1 ) )
	    	{
	    			if( SendMessageID[i] == messageID )	index = i;
	    			i++;
	    	}
	    if (index==-1)
	    {
	      return false;
	    }

	    for( i = index; i < SendMessageCount-1; i++ )
	    {
	    	SendMessageID[i] = SendMessageID[i+1];
	    	SendMessages[i]  = SendMessages[i+1];
	    	WaitTime[i]      = WaitTime[i+1];
	    	TryCount[i]      = TryCount[i+1];
	    }

	    SendMessageID[SendMessageCount-1] = 0;
	    SendMessages[SendMessageCount-1]=null;
	    WaitTime[SendMessageCount-1] = 0;
	    TryCount[SendMessageCount-1] = 0;
	    SendMessageCount--;

	    return true;
	}

	/**
	 * Records a status in the first free log row and passes the row array itself to
	 * MG_ENGINE.AddMessage; the log first grows by one row when tmpMessageCount has reached its
	 * size.
	 */
	private void AddMessage(int id, int status)
	{
	    int i = 0;
	    int num = -1;

	    if( tmpMessageCount >= tmpMessageArraySize )
	    {     
	    	MG_LOG.Print("Net: increment message array ", 3);
		    int[][] tm = (int[][]) Array.newInstance(int.class, new int[] {tmpMessageArraySize+1, 3});
	        if(tmpMessage!=null)
	   		System.arraycopy(tmpMessage, 0, tm, 0, tmpMessageArraySize);
	        tmpMessage=tm;
	    	tmpMessageArraySize++;
	    }

	    i=0;

	    while(i < tmpMessageArraySize )
	    {
	        if(tmpMessage[i][2]==0)
	        {
	        	num = i;        
	        	break;
	        }
	        i++;
	    }

	    if (num!=-1)
	    {        
	        tmpMessage[num][0]=id;
	  		tmpMessage[num][1]=status;
	  		tmpMessage[num][2]=1;
	  		MG_ENGINE.AddMessage(tmpMessage[num]);  		
	  		tmpMessageCount++;
	    }
	    else MG_LOG.Print("error in MG_NET:AddMessage");
	}
	
	// =================================================================================================
	//                                      Update Fuction
	// =================================================================================================

	public boolean Perform()
	{
		try
		{
			if (!Enable) 	return false;
			
			for(int i = 0; i < TakenMessageCount; i++)
			{
				WaitEmulate[i] = WaitEmulate[i] - DelayTime;
				if(WaitEmulate[i] < 0)
				{
					// A large value, so this entry, if it stays queued for GetMessage, is not
					// handled again until that much time passes.
					WaitEmulate[i] = 999999;

					boolean SentMesssageFound = GetSendMessage(TakenMessageID[i]);
					
					if (SentMesssageFound)
					{
						// GetSendMessage already removed the matching pending send, so it will not
						// also time out.
						AddMessage(TakenMessageID[i],Accept);
					}
					// Drop the taken message if it has no data or no matching sent message
					if ((TakenMessage[i] == null) || (SentMesssageFound == false))
					{
						GetInputMessage(i);
					}
				}
			}
	
			// =============== if it's time to stop waiting in sent messages array
			// ===========
			for( int i = 0; i < SendMessageCount; i++ )
			{
				// Example: WaitTime 1000 with DelayTime 50 goes negative on the 21st call, since
				// the 20th leaves exactly 0.
				WaitTime[i] = WaitTime[i] - DelayTime;
				if( WaitTime[i] < 0 )
				{
					MG_LOG.Print("MG_NET: wait time out event ID: " + SendMessageID[i] + 
						         " TryCount[i]: "+(TryCount[i]-1), 5);
					
					// With TryCount 3 the timeout fires three times: the first two only lower
					// TryCount and restart the timer, and the third reports TimeOut.
					if( TryCount[i] > 1 )
					{
		        		// try to send one more time
						TryCount[i]--;
						WaitTime[i] = MG_CONFIG.getWaitTime();
						continue;
					} 
					else 
					{
						AddMessage(SendMessageID[i],TimeOut);
					}
		      
					boolean isProcessed = false;
					
					// Delete message from taken messages array
					for( int j = 0; j < TakenMessageCount; j++)
					{
						// Only the first queued reply with this ID is removed, and then the
						// pending send itself.
						if( TakenMessageID[j] == SendMessageID[i] &&
					        isProcessed == false	)
						{
							GetInputMessage(j);
							isProcessed = true;
						}
					}
		      
					GetSendMessage( SendMessageID[i] );
				}
			}
			
			return true;
		}
		catch(Exception e)
		{
			MG_LOG.Print("MG_NET: Perform: Error: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Takes and removes the first queued reply with this ID without consulting WaitEmulate, so it
	 * can return a reply Perform has not handled yet; returns null when none matches.
	 */
	public byte[] GetMessage(int MessageID)
	{
		try
		{
			if (!Enable) 	return null;
			
			for(int i = 0; i < TakenMessageCount; i++)
			{
				if( TakenMessageID[i] == MessageID )
				{
					return GetInputMessage(i);
				}
			}
			return null;
		}
		catch(Exception e)
		{
			MG_LOG.Print("MG_NET: GetMessage: Error: " + e.getMessage());
			return null;
		}
		
	}

	/**
	 * The send is recorded before any reply can be queued, so Perform can match an emulated reply
	 * to it.
	 */
	public boolean SendMessage(int messageID, byte[] messageData)
	{
		try
		{
			if (!Enable) return false;
            // put message in sent messages array
			PutSendMessage(messageID, messageData);

			if (Emulate)
			{
				EmulateServerAnser(messageID);
			}	
			else
			{
				// build the message for the server
				MG_DATA_BUFFER out;
				
				// The buffer is sized to the 4-byte ID plus the payload, or to the ID alone when
				// there is no payload.
				if (messageData != null)	out = new MG_DATA_BUFFER(4 + messageData.length);
				else						out = new MG_DATA_BUFFER(4);
				
				out.write(messageID);
				out.writeRaw(messageData);
			}
			
			return true;
		}
		catch(Exception e)
		{
			MG_LOG.Print("MG_NET: SendMessage: Error: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		
	}

	/**
	 * Reads the resource named server/event followed by the ID, e.g. server/event7 for ID 7; its
	 * first int is the reply delay and the rest is the payload.
	 */
	public boolean EmulateServerAnser(int MessageID)
	{
		try
		{
			if (!Enable)	return false;

			MG_RM rm = new MG_RM();
			rm.getData("server/event" + MessageID);
			
			MG_DATA_BUFFER b = new MG_DATA_BUFFER(rm.getData());
			
			int emulateDelay = b.readInt();
			
			// emulates wait response time
			if (TakenMessageCount >= TakenArraySize) ExpandTakenArray();
			// Example: delay 300 with DelayTime 50 makes Perform handle this reply on its 7th
			// call, since the 6th leaves exactly 0.
			WaitEmulate[TakenMessageCount] = emulateDelay ;
			
			byte[] messageData = new byte[b.getSize()];
			
			System.arraycopy(b.getData(), 4, messageData, 0, b.getSize() - 4);
			
			PutInputMessage(MessageID, messageData);
			
			return true;
		}
		catch(Exception e)
		{
			MG_LOG.Print("MG_NET: EmulateServerAnser: Error: " + e.getMessage());
			return false;
		}
		
	}
}
