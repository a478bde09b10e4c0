    /**
     * Stores rectangles as rows of x, y, width and height in a fixed array sized at construction,
     * filled in order by AddRect, with PieceCount marking how many rows are valid and bounding the
     * lookups in getTextureInfo.
     */
    public class MG_ATLAS 
        {
        int[][] Collection; //[X,Y,DW,DH]
        int PieceCount = 0;

        public MG_ATLAS(int size)
            {
            Collection = new int[size][4];
            PieceCount = 0;
            }
        /**
         * No bounds check: adding more than the constructor's size throws
         * ArrayIndexOutOfBoundsException.
         */
        public boolean AddRect(int x, int y, int w, int h)
            {
            getCollection()[getPieceCount()][0] = x;
            getCollection()[getPieceCount()][1] = y;
            getCollection()[getPieceCount()][2] = w;
            getCollection()[getPieceCount()][3] = h;
            setPieceCount(getPieceCount() + 1);
            return(true);
            }
        public int[] getTextureInfo(int TextureIndex)
            {
            // Returns the stored row itself, so edits change the atlas; a negative index throws.
            if (TextureIndex >= PieceCount) return(null);
            return(Collection[TextureIndex]);
            }
        public int getPieceCount()
            {
            return PieceCount;
            }
        public void setPieceCount(int fnPieceCount)
            {
            PieceCount = fnPieceCount;
            }
        public int[][] getCollection()
            {
            return Collection;
            }
        public void setCollection(int[][] fnCollection)
            {
            Collection = fnCollection;
            }
        }
