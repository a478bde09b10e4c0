/**
 * Класс символа изображения 
 *
 */
class MG_CHAR{
	//1 Символ Utf
	public char UtfCode;
	//2 Номер Текстуры на Атлассе
	public short TextureIndex;
	//3 Сдвиг по базовой линии
	public short BaseLineShift;
	//4 Сдвиг слева
	public short ShiftLeft;
	//5 Сдвиг справа
	public short ShiftRight;

	public MG_CHAR() {}
}
