/**
 * 
 * Класс для упраления отладочной информацией.
 * Сообщение выводится, если его приоритет не больше debugStatus;
 * меньшее значение - более высокий приоритет.
 * Изначальное значение -1 - сообщения с приоритетом 0 и ниже не выводятся.
 * Вывод идёт в System.out.
 */
public class MG_LOG {
	
	private static int debugStatus = -1;

	/**
 	 * Функция установки debug status.
 	 * @param status	-	уровень вывода отладочной информации
 	 */
	public static void setDebugStatus(int status) {
		debugStatus = status;
	}

	/**
 	 * Функция получения debug status.
 	 * @return debugStatus	-	уровень вывода отладочной информации
 	 */	
	public static int getDebugStatus() {
		return debugStatus;
	}
	
	/**
 	 * Функция которая выводит текстовое сообщение с приоритетом 0.
 	 * @param text	-	Текст сообщения
 	 */
	public static void Print(String text) {
		Print(text, 0);
	}
	
	/**
 	 * Функция для вывода сообщений в LOG
 	 * @param text	-	Текст сообщения
 	 * @param printStatus - приоритет вывода
 	 */	
	public static void Print(String text, int printStatus) {
		// Prints only when printStatus is at most debugStatus; with the default of -1, even
		// priority 0 from Print(text) is suppressed.
		if (printStatus > debugStatus ) return;
		System.out.println(text);
	}
	
}
