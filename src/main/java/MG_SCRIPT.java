/**
 * Holds a script as an ordered list of instructions, each an action type with its parameter array;
 * InitArrayData sets the capacity and AddInstruction appends.
 */
public class MG_SCRIPT
{
    int ID;
    int InstructionCount;
    MG_INSTRUCTION[] Instruction;

    public MG_SCRIPT(int id)
    {
        ID = id;
    }

    public boolean InitArrayData(int instructionCount)
    {
        Instruction = new MG_INSTRUCTION[instructionCount];
        InstructionCount = 0;
        return true;
    }

    /**
     * Adding beyond the capacity throws, and the parameter array is stored by reference.
     */
    public boolean AddInstruction(short actionType, short actionParametrsCount, int[] actionParametrs)
    {
        Instruction[InstructionCount] = new MG_INSTRUCTION();
        Instruction[InstructionCount].ActionType = actionType;
        Instruction[InstructionCount].ActionParametrsCount = actionParametrsCount;
        Instruction[InstructionCount].ActionParametrs = actionParametrs;
        InstructionCount++;
        return true;
    }

}
