/**
 * Эффект затемнения
 */
public class MG_BLACKOUT extends MG_EFFECT
    {
    /**
     * Fade levels are percentages: CurrentFade*255/100 becomes the alpha byte, so the default
     * range 0..100 runs from transparent to opaque black.
     */
    int FadeMax;
    int FadeMin;
    int FadeStep;
    int FadeTo;
    int CurrentFade;
 
    /**
     * TileX and TileY divide the screen into the tile size and must be nonzero.
     */
    int TileX;
    int TileY;

    int TileW;
    int TileH;

    int width;
    int height;

    int size;

    MG_TEXTURE texture;
    /**
     * Конструктор затемнения
     * @param w - ширина
     * @param h - высота
     */
    public MG_BLACKOUT(int w, int h)
        {
        // The default step is zero, so Animate never moves CurrentFade and flags the effect
        // complete on its first call until setFadeStep is used.
        this(w,h,4,4,0,100,0);
        }
    public MG_BLACKOUT(int w, int h, int tx, int ty, int eNull, int eMax, int eStep)
        {                
        width = w;
        height = h;
        TileX = tx;
        TileY = ty;
        FadeMin = eNull;
        FadeMax = eMax;
        FadeStep = eStep;
        FadeTo = 0;        
        CurrentFade = 0;                
        // For an 800x480 screen with the 4x4 default, TileW is 200, TileH 120 and size 24000
        // pixels, the part of the screen buffer Animate fills.
        TileW = w / TileX; 
        TileH = h / TileY;
        size = TileW * TileH;
        
        MG_PIXELBUFFER image = MG_DRAW_DRIVER.getScreenbuffer();
        texture = new MG_TEXTURE(image,TileW,TileH);
        }
    
    @Override
    public void release()
        {
        MG_DRAW_DRIVER.UnloadTexture(texture);       
        texture = null;
        System.out.println("MG_BLACKOUT: release()");
        }
    
    @Override
    public boolean Animate()
        {
        try
            {            
            int oldFade = CurrentFade;
            //шаг затемнения
            if (CurrentFade > FadeTo)
                {
                // Each step moves toward FadeTo and clamps at it; step 30 from 100 toward 0 gives
                // 70, 40, 10, 0.
                CurrentFade -= FadeStep;
                if (CurrentFade < FadeTo) CurrentFade = FadeTo;
                }
            else if (CurrentFade < FadeTo)
                {
                CurrentFade += FadeStep;
                if (CurrentFade > FadeTo) CurrentFade = FadeTo;
                }            
            
            // The value stays unchanged only when it equals FadeTo or the step is zero, so the
            // else branch always flags completion, one call after the last change.
            if (CurrentFade != oldFade)
                {
                MG_PIXELBUFFER image = MG_DRAW_DRIVER.getScreenbuffer();
                // Black with alpha in the top byte: a fade of 50 gives 127 << 24, copied into the
                // tile texture.
                MG_PIXELEFFECTS.fill(image,0,size,((CurrentFade*255 / 100) << 24));
                texture.SetPixelData(image,0,0,TileW,TileH);
                }
            else
                {
                //на этом завершим
                if (CurrentFade == FadeTo || FadeStep == 0)
                    {
                    EffectComplete = true;//при любом исходе переходим в никуда
                    }
                }
            
            return(true);
            }
        catch (Exception e)
            {
            MG_LOG.Print("MG_BLACKOUT: Animate: Error: " + e.getMessage());
            return(false);
            }
        }
    @Override
    public boolean Prepare()
        {
        // One Animate step fills the texture with the first changed level before any drawing.
        Animate();
        PrepareCompleted = true;
        return(true);
        }
    @Override
    public boolean Draw()
        {                                                               
        if (CurrentFade == 0) return(true);        
        
        // Tiles are placed every TileW-2 and TileH-2 pixels; a tile size of 2 makes W or H zero
        // and the divisions below throw ArithmeticException.
        int    W = TileW - 2;
        int    H = TileH - 2;      
        
        // Counts round up to cover the screen: width 800 and W 198 give 4, but 4*198=792 is short,
        // so 5.
        int wi = width / W;  
        if (wi * W < width) wi++;
                
        int hi = height / H; 
        if (hi * H < height) hi++;      
        
        int ctemp = 0;
        int rtemp = 0;
        
        //заполняем экран плитками текстуры
        for(int w=0; w< wi; w++)
            {
            rtemp = 0;
            for(int h=0; h < hi; h++)
                {
                MG_DRAW_DRIVER.RenderTexture(texture,0,0,W,H,ctemp,rtemp);
                rtemp = rtemp+H;
                }
            ctemp = ctemp+W;
            }
            
        return(true);
        }        
    /** 
    * Установить параметры эффекта
    */
    @Override
    public boolean SetAction(int Action)
        {
        // Non-negative actions fade in from FadeMin to FadeMax, negative ones fade out the other
        // way; the start level is set directly, so the texture keeps its old pixels until Animate
        // changes the value.
        if (Action >= 0)
           {
           //для появления
           FadeTo = getFadeMax();
           CurrentFade = FadeMin;
           }
        else  //исчезание
           {
           FadeTo = getFadeMin();           
           CurrentFade = FadeMax;
           }

       //разблокируем состояние эффекта
       EffectComplete = false;
       // Both flags are cleared so the effect reads as neither prepared nor complete.
       PrepareCompleted = false;
       return(true);
       }

    public int getCurrentFade()
        {
        return CurrentFade;
        }
    public void setCurrentFade(int fnCurrentFade)
        {
        CurrentFade = fnCurrentFade;
        }

    public int getFadeStep()
        {
        return FadeStep;
        }
    public void setFadeStep(int fnFadeStep)
        {
        FadeStep = fnFadeStep;
        }

    public int getFadeTo()
        {
        return FadeTo;
        }
    public void setFadeTo(int fnFadeTo)
        {
        FadeTo = fnFadeTo;
        }

    public int getFadeMax()
        {
        return FadeMax;
        }
    public void setFadeMax(int fnFadeMax)
        {
        FadeMax = fnFadeMax;
        }

    public int getFadeMin()
        {
        return FadeMin;
        }    
    public void setFadeMin(int fnFadeMin)
        {
        FadeMin = fnFadeMin;
        }
    }
