/**
 * Holds two status flags that a subclass or driver can poll. SetAction resets both to false and
 * Prepare marks preparation as done. EffectComplete changes only through SetAction or
 * setEffectComplete, so the code that runs the effect must set it when the effect finishes.
 */
public class MG_EFFECT {
    boolean PrepareCompleted;
    boolean EffectComplete;
    
    MG_EFFECT() {
        
    }
    
    public boolean SetAction(int action) {
        PrepareCompleted = false;
        EffectComplete = false;
        return true;
    }
    
    public boolean Prepare() {
        PrepareCompleted = true;
        return true;
    }

    public boolean isEffectComplete() {
        return EffectComplete;
    }
    
    public void setEffectComplete(boolean bEffectComplete) {
    	EffectComplete = bEffectComplete;
    }

    public boolean isPrepareCompleted() {
        return PrepareCompleted;
    }

    public void setPrepareCompleted(boolean bPrepareCompleted) {
        PrepareCompleted = bPrepareCompleted;
    }

    public void release() {
        
    }

    public boolean Animate() {
        return true;
    }
    
    public boolean Draw() {
        return true;
    }
}
