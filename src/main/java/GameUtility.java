/**
 * Static helpers shared by the game: 10-bit fixed-point arithmetic where 1.0 is 1024, a Newton
 * integer square root, and linear interpolation built by chaining int2Fixed, fixMul, fixDiv and
 * fixed2Int. Also zero-padded time and number strings, a copy of an animation's vertex rectangles,
 * and two routines that fill the caption and text of UI windows 6 and 9 and make that window
 * modal.
 */
public class GameUtility {
    public static final int FIXED = 10;

    public static final int fixDiv(int value, int divisor) {
        // Widening to long before the shift keeps value << 10 from overflowing; fixDiv(1, 4) gives
        // 1024 / 4 = 256, which is 0.25, and a zero divisor throws ArithmeticException.
        return (int)(((long)value << 10) / divisor);
    }

    public static int sqrt(int a) {
        if (a <= 0) {
            return 0;
        }

        int x = a;
        while (true) {
            // Newton step for floor(sqrt(a)), stopping once the estimate no longer shrinks: a = 10
            // goes 10, 5, 3, then returns 3.
            int x1 = (x + a / x) >> 1;
            if (x <= x1) {
                return x;
            }
            x = x1;
        }
    }

    public static final int getPos(int from, int to, int total, int current) {
        // A zero total would divide by zero, so it stands for the end position.
        if (total == 0) {
            return to;
        }
        // Example with from 0, to 100, total 4 and current 1: 102400 * 1024 >> 10 = 102400,
        // divided in fixed point by 4096 gives 25600, which shifts down to 25.
        return from + fixed2Int(fixDiv(fixMul(int2Fixed(to - from), int2Fixed(current)), int2Fixed(total)));
    }

    public static String TimeToStringMS(long seconds) {
        String sec = Integer.toString((int)(seconds % 60));
        // Minutes are not wrapped into hours, so 3725 seconds gives "62:05".
        String min = Integer.toString((int)(seconds / 60));
        if (min.length() < 2) {
            min = "0" + min;
        }
        if (sec.length() < 2) {
            sec = "0" + sec;
        }
        return min + ":" + sec;
    }

    public static String TimeToStringHMS(long seconds) {
        String sec = Integer.toString((int)(seconds % 60));
        String min = Integer.toString((int)((seconds % 3600) / 60));
        // Hours wrap at a day, so 90061 seconds gives "01:01:01".
        String hour = Integer.toString((int)((seconds % 86400) / 3600));
        if (hour.length() < 2) {
            hour = "0" + hour;
        }
        if (min.length() < 2) {
            min = "0" + min;
        }
        if (sec.length() < 2) {
            sec = "0" + sec;
        }
        return hour + ":" + min + ":" + sec;
    }

    public static int[][] getPathFromAnimation(MG_ANIMATION animation) {
        MG_VERTEX vertex = animation.getSprite().getVertex();
        int count = vertex.getVertextCount();
        int[][] path = new int[count][4];
        for (int i = 0; i < count; ++i) {
            int[] rect = vertex.getRectVertexPos(i);
            path[i][0] = rect[0];
            path[i][1] = rect[1];
            path[i][2] = rect[2];
            path[i][3] = rect[3];
        }
        return path;
    }

    public static String addZero(long val, int l) {
        String v = new Long(val).toString();
        String ret = "";

        // Values already l digits or longer come back unchanged; addZero(7, 3) gives "007".
        if (v.length() < l) {
            for (int i = 0; i < l - v.length(); i++) {
                ret += "0";
            }
        }
        return ret + v;
    }

    public static void showMsgBox(String title, String message) {
        MG_WINDOW wnd = MG_ENGINE.UI.getWindow(6);
        MG_TEXT caption = (MG_TEXT)wnd.GetObject(2);
        MG_TEXT message2 = (MG_TEXT)wnd.GetObject(3);

        caption.setTextStr(title);
        message2.setTextStr(message);
        message2.setParametrs(2, message2.getParametrs(2) | 32);
        MG_ENGINE.UI.setModalWindow(6);
    }

    public static void showMsgBoxYesNo(String title, String message) {
        MG_WINDOW wnd = MG_ENGINE.UI.getWindow(9);
        MG_TEXT caption = (MG_TEXT)wnd.GetObject(2);
        MG_TEXT message2 = (MG_TEXT)wnd.GetObject(3);

        caption.setTextStr(title);
        message2.setTextStr(message);
        message2.setParametrs(2, message2.getParametrs(2) | 32);
        MG_ENGINE.UI.setModalWindow(9);
    }

    public static final int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static final int fixMul(int a, int b) {
        // fixMul(1536, 2048), that is 1.5 times 2.0, gives 3145728 >> 10 = 3072, which is 3.0.
        return (int)((long)a * (long)b >> 10);
    }

    public static final int fixed2Int(int value) {
        // The arithmetic shift rounds toward negative infinity, so -512 (-0.5) becomes -1.
        return value >> 10;
    }

    public static final int int2Fixed(int value) {
        return value << 10;
    }

    public static final int sign(int value) {
        if (value == 0) {
            return 0;
        }
        return value < 0 ? -1 : 1;
    }
}
