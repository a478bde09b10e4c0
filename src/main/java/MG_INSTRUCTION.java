/**
 * Plain data record: an action type code, integer parameters and their count.
 */
class MG_INSTRUCTION
{
	public short ActionType;
	int[] ActionParametrs;
	short ActionParametrsCount;
}
