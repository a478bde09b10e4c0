/*
 * Builds and combines 3x3 affine transforms stored as nine floats in row-major order, index
 * 3*row+col, so indices 0, 3 and 6 form the first column and the translation sits at 2 and 5. The
 * builders fill shared static buffers that init allocates and deinit drops, while multiply and
 * invertMatrix allocate new arrays unless a result array is passed. getRotationAngle recovers an
 * angle in degrees through arccos and arcsin.
 */
package com.jalrorel.sdk.external.gui;

class Matrix {
	
	private Matrix(){}
	
	/**
	 * BUFFERS
	 * ========================================================
	 * ========================================================
	 */
	
	private static float[] unity = new float[9];
	private static float[] shift = new float[9];
	private static float[] rotation = new float[9];
	private static float[] scale = new float[9];
	
	/**
	 * INIT
	 * ========================================================
	 * ========================================================
	 */
	
	public static void init(){
		unity = new float[9];
		shift = new float[9];
		rotation = new float[9];
		scale = new float[9];				
	}
	
	/**
	 * After deinit, every builder except getUnity(float[]) throws NullPointerException until init
	 * runs again.
	 */
	public static void deinit(){
		unity = null;
		shift = null;
		rotation = null;
		scale = null;				
	}
	
	/**
	 * MATRICE BUILDING
	 * ========================================================
	 * ========================================================
	 */
	
	static float[] getUnity(){
		// Returns the shared buffer itself, as do the other builders, so the next call to the same
		// builder overwrites a matrix a caller still holds; use or copy it first.
		float[] mat = unity;
		//COL 1
		mat[0] = 1;
		mat[3] = 0;
		mat[6] = 0;
		//COL 2
		mat[1] = 0;
		mat[4] = 1;
		mat[7] = 0;
		//COL 3
		mat[2] = 0;
		mat[5] = 0;
		mat[8] = 1;
		
		return mat;
	}
	
	static void getUnity(float[] mat){
		//COL 1
		mat[0] = 1;
		mat[3] = 0;
		mat[6] = 0;
		//COL 2
		mat[1] = 0;
		mat[4] = 1;
		mat[7] = 0;
		//COL 3
		mat[2] = 0;
		mat[5] = 0;
		mat[8] = 1;
	}
	
	static float[] getShiftMatrix(float axis_x, float axis_y){
		float[] mat = shift;
		//COL 1
		mat[0] = 1;
		mat[3] = 0;
		mat[6] = 0;
		//COL 2
		mat[1] = 0;
		mat[4] = 1;
		mat[7] = 0;
		//COL 3
		mat[2] = axis_x;
		mat[5] = axis_y;
		mat[8] = 1;	
		
		return mat;
	}	
	
	/**
	 * angle is in radians, since it goes straight to Math.cos and Math.sin.
	 */
	static float[] getRotationMatrix(float angle){
		float[] mat = rotation;
		//COL 1
		mat[0] = (float)Math.cos(angle);
		mat[3] = (float)Math.sin(angle);
		mat[6] = 0;
		//COL 2
		mat[1] = (float)-Math.sin(angle);
		mat[4] = (float)Math.cos(angle);
		mat[7] = 0;
		//COL 3
		mat[2] = 0;
		mat[5] = 0;
		mat[8] = 1;
		
		return mat;
	}
	
	static float[] getScaleMatrix(float axis_x, float axis_y){
		float[] mat = scale;
		//COL 1
		mat[0] = axis_x;
		mat[3] = 0;	
		mat[6] = 0;
		//COL 2
		mat[1] = 0;
		mat[4] = axis_y;
		mat[7] = 0;
		//COL 3
		mat[2] = 0;
		mat[5] = 0;
		mat[8] = 1;
		
		return mat;
	}		
	
	/**
	 * OPERATORS
	 * ========================================================
	 * ========================================================
	 */	
											  
	
	static float[] multiply(float[] matrix1, float[] matrix2){
		// The result is matrix2 applied after matrix1, not the reverse.
		return multiply(matrix1,matrix1.length,matrix2);
	}
	
	static float[] multiply(float[] matrix1, int matrix_size, float[] matrix2){
		float[] result = new float[matrix_size];
		multiply(matrix1,matrix_size,matrix2,result);
		return result;
	}
	
	/**
	 * Computes matrix2 × matrix1, reading matrix1 as 3 rows of matrix_size/3 columns, so
	 * matrix_size must be a multiple of 3, result at least that long and distinct from both
	 * inputs. With matrix_size 3 it transforms a point: (x, y, 1) with the shift matrix for (ax,
	 * ay) gives (x+ax, y+ay, 1).
	 */
	static void multiply(float[] matrix1, int matrix_size, float[] matrix2, float[] result){
		int num_elems = matrix_size / 3;
		for(int j = 0; j < 3; j++){
			for(int i = 0; i < num_elems; i++){
				float sum = 0;
				//FOR ELEMENTS IN LINE
				for(int e = 0; e < 3; e++){
					sum += matrix1[(e*num_elems)+i] * matrix2[(j*3)+e];
				}
				result[(j*num_elems)+i] = sum;
			}
		}
	}
	
	/**
	 * INVERT MATRIX
	 */
	static float[] invertMatrix(float[] matrix){
		float[] result = new float[9];
		invertMatrix(matrix,result);
		return result;
	}
	
	/**
	 * Divides the adjugate by the determinant d, expanded along the first column; outm must be a
	 * different array from inm. A singular matrix gives d = 0, and float division then fills outm
	 * with infinities or NaN instead of throwing.
	 */
	static void invertMatrix(float[] inm, float[] outm){
		//FOR 3x3 ONLY
		final float d = inm[0]*(inm[4]*inm[8] - inm[5]*inm[7])
					  + inm[3]*(inm[2]*inm[7] - inm[1]*inm[8])
					  + inm[6]*(inm[1]*inm[5] - inm[2]*inm[4]);
		
		//COL0
		outm[0] = (inm[4]*inm[8] - inm[5]*inm[7]) / d;
		outm[1] = (inm[2]*inm[7] - inm[1]*inm[8]) / d;
		outm[2] = (inm[1]*inm[5] - inm[2]*inm[4]) / d;
		
		//COL1
		outm[3] = (inm[5]*inm[6] - inm[3]*inm[8]) / d;
		outm[4] = (inm[8]*inm[0] - inm[2]*inm[6]) / d;
		outm[5] = (inm[2]*inm[3] - inm[5]*inm[0]) / d;
		
		//COL2
		outm[6] = (inm[3]*inm[7] - inm[6]*inm[4]) / d;
		outm[7] = (inm[6]*inm[1] - inm[7]*inm[0]) / d;
		outm[8] = (inm[0]*inm[4] - inm[1]*inm[3]) / d;		
	}
	
	/* -------------------------------------------------| 
	 *                       MATRIX REPARATION
	 *----------------------------------------------------------------*/
 
	public static final float getRotationAngle(float[] matrix){
		// The square root of the upper-left 2x2 determinant removes uniform scale, leaving the
		// cosine in matrix[0]/len. For a 90-degree rotation, matrix[0]=0, matrix[1]=-1,
		// matrix[3]=1 and matrix[4]=0 give len 1 and arccos(0)*180/pi = 90. Results lie between 0
		// and 180, so the direction of rotation is lost.
		final float len = (float)Math.sqrt( (matrix[0] * matrix[4]) - (matrix[1] * matrix[3]) );
		return arccos( matrix[0] / len )*180f / 3.1415927f;
	}
 
	public static final float arccos(float angle) {
		// Arguments outside -1..1 give NaN through the square root in arcsin.
		return 1.5707964f - arcsin(angle);
	}
 
	/**
	 * Series in x, or for |x| above 0.5 in sqrt((1-|x|)/2) via arcsin x = pi/2 - 2 arcsin(sqrt((1-x)/2));
	 * the loop stops once a term reaches 1E-16. Odd symmetry is kept by working on
	 * |x| and restoring the sign.
	 */
	public static final float arcsin(float x_) {
		final float neg_x = x_;
		float x = x_ < 0f ? -x_: x_;
		if (x > 0.5f) {
			float half = 1.5707964f - 2f * arcsin((float)Math.sqrt((1f - x) * 0.5f));
			return neg_x < 0f ? -half: half;
		}
 
		// For x = 0.5 the sum runs 0.5, then adds 0.0625/3 to reach 0.5208, then 0.0117/5 to reach
		// 0.5232, approaching pi/6 = 0.5236.
		float rez = x;
		int i = 1;
		float u = x;
		while(u > 1E-16) {
			u = u * (i * 2 - 1) / (i * 2) * x * x;
			float denom = i * 2 + 1;
			rez += u / denom;
			i++;
		}
		
		rez = neg_x < 0f ? -rez: rez;
		return rez;
	}

	private float arctg(float x){
		final float neg_x = x;
		float x2 = x < 0f ? -x: x;
		
		int s1 = 0;
		if (x2 > 1f){
			x2 = 1/x2;
		}
		while (x2 > Math.PI / 12){
			x2 = (x2*1.73205080757f - 1f)/(x2 + 1.73205080757f);
			s1 += 1;
		}
		
		float arctgsin = x2;
		int i = 1;
		float u = x2;
		while (u > 1E-16)
		{
			u = u * (1.0f/i + 2) * 0.5f * x2 * x2;
			float denom = i * 2 + 1;
			arctgsin += u / denom / denom;
			i++;
		}
		arctgsin = arctgsin + s1 * 0.5235988f;
		
		if (neg_x > 1f){
			arctgsin = 0.2617994f - arctgsin;
		}
		arctgsin = neg_x < 0f ? -arctgsin: arctgsin;
		return arctgsin;
	}
}
