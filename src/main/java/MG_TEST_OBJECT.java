/**
 * Pairs a 2D object with an integer SquarePress value.
 */
public class MG_TEST_OBJECT {

    public MG_OBJECT2D Object;
    public int SquarePress;
}
