/**
 * Board callbacks: item removal and moves, crystals left, no moves.
 */
public interface Match3BoardListener
{
  boolean onKillItem(int itemID);
  void onMoveItem(int itemID);
  int getCrystalsToEnd();
  void onNoMoves();

}
