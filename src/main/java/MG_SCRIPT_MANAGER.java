/**
 * Steps small instruction scripts against objects in UI windows, one instruction per script per
 * frame. Scripts are stored by ID in Scripts. ActivateScript adds an ID to the compact
 * ActiveScriptID list, resets that ID's position, delay and window, and runs its first step at
 * once. DoFrame then steps each active script through DoScript, and any script whose step returns
 * false is removed by DeactivateScript, which closes the gap in the active list and resets the
 * per-ID state. InitArrayData must create Scripts before AddScript can store anything, and must
 * grow the per-ID arrays before IDs beyond their length are used.
 */
public class MG_SCRIPT_MANAGER
{
    /**
     * Capacity of Scripts, 0 while Scripts is still null.
     */
    int         ScriptArraySize		  = 0;
    /**
     * IDs of running scripts, packed in slots 0..ActiveScriptCount-1; its size comes from the
     * config and InitArrayData never grows it.
     */
    int[]       ActiveScriptID        = new int[MG_CONFIG.getMaxActiveScript()];
    /**
     * Indexed by script ID: the index of the instruction the script runs on its next step.
     */
    int[]       ScriptsPos            = new int[MG_CONFIG.getMaxActiveScript()];
    /**
     * Indexed by script ID: -1 while no action-4 wait is counting, otherwise the frames left in
     * that wait.
     */
    int[]       ScriptsDelay          = new int[MG_CONFIG.getMaxActiveScript()];
    /**
     * Indexed by script ID: the window the script was started from; instructions without an
     * explicit window parameter address objects there.
     */
    int[]       ScriptsWindow         = new int[MG_CONFIG.getMaxActiveScript()];
    /**
     * Counts slots filled through AddScript; storing into an already filled slot does not count
     * again.
     */
    int         ScriptsCount;
    int         ActiveScriptCount;
    MG_SCRIPT[] Scripts;

    public MG_SCRIPT_MANAGER()
    {
        ScriptArraySize = 0;
        ScriptsCount    = 0;
        Scripts         = null;
    }

    /**
     * Only ever grows: a size at or below the current capacity changes nothing. Going from 0 to 10
     * creates a 10-slot Scripts array, and each int array is replaced only if it holds fewer than
     * 10 entries. Always returns true.
     */
    public boolean InitArrayData(int arraysize)
    {
        if (arraysize > ScriptArraySize)
        {
            MG_SCRIPT[] temp = new MG_SCRIPT[arraysize];
            if (Scripts != null)
            {
                // Existing scripts are copied to the same indexes, so their IDs stay valid after
                // growing.
                System.arraycopy(Scripts, 0, temp, 0, ScriptArraySize);
            }
            Scripts         = temp;
            ScriptArraySize = arraysize;
            ScriptsPos      = GrowArray(ScriptsPos, arraysize);
            ScriptsDelay    = GrowArray(ScriptsDelay, arraysize);
            ScriptsWindow   = GrowArray(ScriptsWindow, arraysize);
        }
        return true;
    }

    /**
     * Returns the array it was given when that array is already large enough, so entries are never
     * dropped and existing positions stay valid.
     */
    private static int[] GrowArray(int[] src, int size)
    {
        if (src.length >= size)
        {
            return src;
        }
        int[] temp = new int[size];
        System.arraycopy(src, 0, temp, 0, src.length);
        return temp;
    }

    /**
     * A null Scripts array or an index past its end throws, which is logged and reported as false.
     */
    public boolean AddScript(int index, MG_SCRIPT script)
    {
        try
        {
            if (Scripts[index] == null)
            {
                ScriptsCount++;
            }
            Scripts[index] = script;
            return true;
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_SCRIPT: AddScript: Error: " + e.getMessage());
        }
        return false;
    }

    public boolean ActivateScript(int ScriptID, int Window)
    {
        try
        {
            // -1 is rejected as a script ID.
            if (ScriptID == -1)
            {
                return false;
            }
            // The check uses max minus one, so with a configured maximum of 10, activation is
            // refused once 9 scripts are running.
            if (ActiveScriptCount == MG_CONFIG.getMaxActiveScript() - 1)
            {
                return false;
            }
            MG_LOG.Print("Script started ID=" + ScriptID + " from Window:" + Window, 3);
            // A script that is already running is not restarted; its position is left as it is.
            for (int i = 0; i < ActiveScriptCount; i++)
            {
                if (ActiveScriptID[i] == ScriptID)
                {
                    return false;
                }
            }
            ActiveScriptID[ActiveScriptCount] = ScriptID;
            ScriptsWindow[ScriptID]           = Window;
            ScriptsPos[ScriptID]              = 0;
            // -1 means no wait has started, so an action-4 instruction loads its count on first
            // use.
            ScriptsDelay[ScriptID]            = -1;
            ActiveScriptCount++;
            // The first step runs now instead of on the next DoFrame. A script that ends at once,
            // for example one with no instructions, is removed again, but the call still returns
            // true.
            if (!DoScript(ScriptID))
            {
                DeactivateScript(ScriptID);
            }
            return true;
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_SCRIPT: ActivateScript: Error: " + e.getMessage());
        }
        return false;
    }

    public boolean DeactivateScript(int ScriptID)
    {
        try
        {
            MG_LOG.Print("Script finish ID=" + ScriptID, 3);
            for (int i = 0; i < ActiveScriptCount; i++)
            {
                if (ActiveScriptID[i] == ScriptID)
                {
                    // Shifts every later entry one slot left so the active IDs stay packed from
                    // slot 0.
                    for (int j = i; j < ActiveScriptCount - 1; j++)
                    {
                        ActiveScriptID[j] = ActiveScriptID[j + 1];
                    }
                    ActiveScriptID[ActiveScriptCount - 1] = 0;
                    ScriptsPos[ScriptID]                  = 0;
                    ScriptsDelay[ScriptID]                = -1;
                    ScriptsWindow[ScriptID]               = 0;
                    break;
                }
            }
            ActiveScriptCount--;
            return true;
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_SCRIPT: DeactivateScript: Error: " + e.getMessage());
        }
        return false;
    }

    public boolean DoFrame()
    {
        try
        {
            for (int i = 0; i < ActiveScriptCount; i++)
            {
                // The step may be a wait that holds the script on its current instruction; only a
                // false result, meaning end of script or an error, removes it.
                if (!DoScript(ActiveScriptID[i]))
                {
                    DeactivateScript(ActiveScriptID[i]);
                }
            }
            return true;
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_SCRIPT: DoFrame: Error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Takes the window ID first and the object ID second. Instructions that name both keep the
     * object in parameter 0 and the window in parameter 1, so the arguments are passed in reverse
     * order.
     */
    private MG_OBJECT2D GetObject(int Window, int ID)
    {
        return MG_ENGINE.UI.getWindow(Window).GetObject(ID);
    }

    private MG_WINDOW GetWindow(int Window)
    {
        return (MG_ENGINE.UI.getWindow(Window));
    }

    /**
     * Runs the current instruction of a script and moves to the next one unless the instruction
     * asks to wait. Returns false when the script has run past its last instruction or throws.
     * ScriptsPos, ScriptsDelay and ScriptsWindow are indexed by ScriptID here, the same way
     * ActivateScript fills them.
     */
    public boolean DoScript(int ScriptID)
    {
        try
        {
            // Reaching the end returns false, and the caller then deactivates the script.
            if (ScriptsPos[ScriptID] >= Scripts[ScriptID].InstructionCount)
            {
                return false;
            }
            // res == true keeps the script on the current instruction for another frame
            boolean res = false;
            switch (Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionType)
            {
                // Action 0 checks the instruction just before it. As the first instruction it
                // passes at once.
                case 0:
                    // wait while the previous move or animation is still running
                    if (ScriptsPos[ScriptID] <= 0)
                    {
                        res = false;
                    }
                    else
                    {
                        switch (Scripts[ScriptID].Instruction[ScriptsPos[ScriptID] - 1].ActionType)
                        {
                            // Holds while the object moved by the previous 107 in the script's
                            // window still reports GetMoveToNow as true.
                            case 107:
                                if (GetObject(ScriptsWindow[ScriptID], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID] - 1].ActionParametrs[0]).GetMoveToNow())
                                {
                                    res = true;
                                }
                                else
                                {
                                    res = false;
                                }
                                break;
                            case 108:
                                // Same as 107, but the window comes from parameter 1 of the
                                // previous 108.
                                if (GetObject(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID] - 1].ActionParametrs[1], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID] - 1].ActionParametrs[0]).GetMoveToNow())
                                {
                                    res = true;
                                }
                                else
                                {
                                    res = false;
                                }
                                break;

                            // Holds while the object's frame is below its parameter 3.
                            case 200:
                            {
                                MG_OBJECT2D obj = GetObject(ScriptsWindow[ScriptID], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID] - 1].ActionParametrs[0]);
                                if (obj.getFrame() < obj.getParametrs(3))
                                {
                                    res = true;
                                }
                                else
                                {
                                    res = false;
                                }
                            }
                            break;

                            case 201:
                            {
                                MG_OBJECT2D obj = GetObject(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID] - 1].ActionParametrs[1], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID] - 1].ActionParametrs[0]);
                                if (obj.getFrame() < obj.getParametrs(3))
                                {
                                    res = true;
                                }
                                else
                                {
                                    res = false;
                                }
                            }
                            break;

                            // After any other action type, the wait passes immediately.
                            default:
                                res = false;
                                break;
                        }
                    }
                    break;
                // Frame countdown. With parameter 5: the first call loads 5, the next five calls
                // count down to 0, and the seventh call resets the delay to -1 and advances. The
                // instruction therefore occupies parameter + 2 calls.
                case 4:
                    if (ScriptsDelay[ScriptID] == -1)
                    {
                        ScriptsDelay[ScriptID] = Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0];
                        res                    = true;
                    }
                    else if (ScriptsDelay[ScriptID] <= 0)
                    {
                        res                    = false;
                        ScriptsDelay[ScriptID] = -1;
                    }
                    else
                    {
                        ScriptsDelay[ScriptID]--;
                        res = true;
                    }
                    break;
                // Actions come in pairs (100/101, 102/103, 105/106, 107/108, 110/111, 200/201,
                // 202/203). The first of each pair uses the script's window, and the second reads
                // the window ID from parameter 1, which shifts the remaining parameters up by one.
                case 100:
                    GetObject(ScriptsWindow[ScriptID], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]).SetPos(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[1], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[2]);
                    res = false;
                    break;
                case 101:
                    GetObject(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[1], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]).SetPos(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[2], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[3]);
                    res = false;
                    break;
                case 102:
                    GetObject(ScriptsWindow[ScriptID], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]).SetPosIncrement(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[1], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[2]);
                    res = false;
                    break;
                case 103:
                    GetObject(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[1], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]).SetPosIncrement(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[2], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[3]);
                    res = false;
                    break;
                case 105:
                    // Any nonzero parameter makes the object visible, and 0 hides it.
                    GetObject(ScriptsWindow[ScriptID], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]).setVisible(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[1] != 0);
                    res = false;
                    break;
                case 106:
                    GetObject(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[1], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]).setVisible(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[2] != 0);
                    res = false;
                    break;
                case 107:
                    // Starts a move with three parameters. An action 0 placed after it waits until
                    // the move ends.
                    GetObject(ScriptsWindow[ScriptID], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]).SetMoveTo(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[1], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[2], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[3]);
                    res = false;
                    break;
                case 108:
                    GetObject(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[1], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]).SetMoveTo(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[2], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[3], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[4]);
                    res = false;
                    break;
                case 110:
                    GetWindow(ScriptsWindow[ScriptID]).RemoveObject(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]);
                    res = false;
                    break;
                case 111:
                    GetWindow(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[1]).RemoveObject(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]);
                    res = false;
                    break;

                case 200:
                    // Sets the object's parameter 7 to 1. An action 0 placed after it waits until
                    // the object's frame reaches its parameter 3.
                    GetObject(ScriptsWindow[ScriptID], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]).setParametrs(7, 1);
                    res = false;
                    break;
                case 201:
                    GetObject(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[1], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]).setParametrs(7, 1);
                    res = false;
                    break;
                case 202:
                    // The cast to byte wraps any value outside -128..127.
                    GetObject(ScriptsWindow[ScriptID], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]).setFrame((byte) Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[1]);
                    res = false;
                    break;
                case 203:
                    GetObject(Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[1], Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[0]).setFrame((byte) Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionParametrs[2]);
                    res = false;
                    break;
            }
            // An action type not listed above also leaves res false, so it is skipped without
            // effect.
            if (res == false)
            {
                ScriptsPos[ScriptID]++;
            }
            return true;
        }
        catch (Exception e)
        {
            // The instruction details read the same arrays that may have thrown, so they are
            // gathered separately and left out when they cannot be read.
            String where = "";
            try
            {
                where = " error instruction=" + ScriptsPos[ScriptID] + " instructionID=" + Scripts[ScriptID].Instruction[ScriptsPos[ScriptID]].ActionType;
            }
            catch (Exception e2)
            {
            }
            MG_LOG.Print("MG_SCRIPT: DoScript Error: in Script:" + ScriptID + where + " description :" + e.getMessage());
        }
        return false;
    }
}
