import java.lang.reflect.Array;

/**
 * Класс реализующий функции таймера, срабатывание по перидическому
 * настраеваемому вермени
 */
public class MG_TIMER
{
	//Количество таймеров
	int TimerCount;
	//Масив таймеров
	int Timer[];
	//Масив макс значений таймеров
	int TimerTime[];
	//Масив параметров повтора
	int TimerRepeat[];
	//Массив параметров
	int Param1[];
	int Param2[];
	//Масив ID возвращеных, для удаления таймеров
	int ReturnID[];
	//Массив сообщений
	int TimerEvent[][];
	
	//размер массива таймеров
	int TimerArraySize=5;
	
	//Конструктор
	public MG_TIMER()
	{
		TimerCount=0;
		//Для начала установим значения таймеров
		Timer=new int[TimerArraySize];
		TimerTime=new int[TimerArraySize];        //Исходное время
		TimerRepeat=new int[TimerArraySize]; //Кол-во повторов
		Param1=new int[TimerArraySize];
		Param2=new int[TimerArraySize];
		ReturnID=new int[TimerArraySize];
		TimerEvent=(int[][]) Array.newInstance(int.class, new int[]{TimerArraySize, 4});
		// -1 in ReturnID marks a free slot.
		for(int i=0;i<TimerArraySize;i++)ReturnID[i]=-1;
	}
	//Добавить таймер
	public int AddTimer(int Millisec)
	{
		return AddTimer(Millisec,0,0);
	}
	public int AddTimer(int Millisec, int repeat,int Param1)
	{
		return AddTimer(Millisec,repeat,Param1,0);
	}
	public int AddTimer(int Millisec, int repeat,int Param1,int Param2)
	{
		//проверим на полноту
		if(TimerCount>=TimerArraySize)
			return -1;
		//Вставка таймера
		for(int i=0;i<TimerArraySize;i++)
			if(ReturnID[i]==-1)
			{
				//Возврат вернет это значение для поиска таймера
				ReturnID[i]=i;
				//Установим время, на которое будет проинициализирован
				this.Param1[i]=Param1;
				this.Param2[i]=Param2;
				Timer[i]=Millisec;
				TimerTime[i]=Millisec;
				TimerRepeat[i]=repeat;
				TimerCount++;
				return i;
			}
		return 1;
	}	
	//Уменьшить таймеры и обработать действия
	public void DoFrame()
	{
		int t=0;
		//количество активных таймеров на начало кадра
		int count=TimerCount;
		for(int i=0;i<TimerArraySize;i++)
		{
			// Once all timers counted at the start of the frame are handled, the remaining slots
			// are not scanned.
			if(!(t<count))return;
			if(ReturnID[i]!=-1)
			{
				t++;
				// An overrun is not carried over: a repeating timer restarts from its full time,
				// not from the remainder.
				Timer[i]-=MG_ENGINE.getTaktMilisecDelay();
				if(Timer[i]<=0)
				{
					//Заполняем данные для сообщения
					TimerEvent[i][0]=6;
					TimerEvent[i][1]=ReturnID[i];
					TimerEvent[i][2]=Param1[i];
					TimerEvent[i][3]=Param2[i];
					MG_ENGINE.AddMessage(TimerEvent[i]);
					// A negative repeat count repeats forever. A positive count gives that many
					// more firings after the first, so repeat 2 fires three times.
					if(TimerRepeat[i]<0)
					{
						Timer[i]=TimerTime[i];
					}
					else
					{
						if(TimerRepeat[i]>0)
						{
							TimerRepeat[i]--;
							Timer[i]=TimerTime[i];
						}	
						else
						{
							//Если закончился, то удаляем
							ReturnID[i]=-1;
							TimerCount--;
						}
					}
				}
			}
		}
	}	
}
