/*
 * Particle emitter that owns a fixed-size pool of Particle objects and decides when, where and
 * with which randomised settings each one is started again. Settings come either from a packed
 * byte record or from constructors and setters, and reset() restores the run counters and may
 * fast-forward the effect. On each tick update() advances live particles, counts down the start
 * delay and emission time, then spawns from a time accumulator; spawn() picks a slot and
 * spawnParticle() fills it. draw() renders live particles with the chosen blend mode, and added
 * modifiers run on every newly spawned particle.
 */
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

//Класс хранения и работы с частицами, определяет общие параметры эффекта, такие как число частиц, делей
//время, скорость эмиссии, скорость частиц, альфа, цветовые изменения, размеры, вращения и направления частиц.
public class Emitter {

    public final static int AREA_POINT = 0; // Точечный центр эмиссии
    public final static int AREA_CIRCLE = 1; // Кольцо эмиссии
    public final static int AREA_RECTANGLE = 2;  // Прямоугольная эмиссия
    /**
     * Any type other than circle or rectangle, this one included, leaves the spawn point at the
     * emitter centre plus the offset.
     */
    public final static int AREA_FUNCTION = 3;  // Не используется

    /**
     * Modifiers in insertion order; addModifier skips duplicates, each one is applied to every
     * spawned particle and reset by reset().
     */
    private Vector modifiers=new Vector();
    protected MG_SPRITE sprite;
    /**
     * Frame index passed to getRectTexturePos; every particle is drawn with this same frame.
     */
    protected int texture;

    public int life;
    public int areaType;

    /**
     * Colours are ranges: each minX field is the lower bound and the plain field (red, green,
     * blue) the upper one; alpha is a single value given to every particle.
     */
    public float minRed;
    public float red;
    public float minGreen;
    public float green;
    public float minBlue;
    public float blue;
    public float alpha;

    public float minVel;
    public float maxVel;
    public float minAcc;
    public float maxAcc;
    public float minAngle;
    public float maxAngle;
    public float minAngleSpeed;
    public float maxAngleSpeed;

    public float minScale;
    public float maxScale;
    /**
     * Given as-is to every particle; unlike the other rates it has no minimum.
     */
    public float maxShrinkRate;
    public float minAlphaRate;
    public float maxAlphaRate;
    private float x, y;
    /**
     * Milliseconds not yet spent on spawns; each spawn takes spawnTime out of it.
     */
    private float timeAccumulator; //время аккумуляции

    /**
     * Integer offset of the spawn centre from the emitter position.
     */
    private int dX, dY;

    /**
     * Milliseconds since the last tick that still had a live particle; compared with life to
     * decide whether the emitter dies.
     */
    private int allTime; // время от начала
    private int spawnRate;
    private int numParticles;
    public float directionFrom, directionTo, directionStep;
    /**
     * Running offset from directionFrom, used only when directionStep is not zero.
     */
    public float curDirection;
    public int areaMinRadius, areaRadius;
    public int areaWidth, areaHeight;

    private Particle[] particleArr;
    /**
     * Milliseconds between spawns, 1000 / spawnRate.
     */
    private float spawnTime;
    /**
     * Pending pool size from setParticles; update() applies it by allocating a fresh, empty array.
     */
    private int newSize;
    private boolean stopEmission;
    public boolean resetDirection;
    public boolean follow;
    public boolean outwards;
    public boolean formAsDirection;
    private boolean _dead;
    private Class particle;

    private int delay, curDelay;
    private int timeShift, curTimeShift;
    private int emissionTime, curEmissionTime;
    private int blendFunc;

    public Emitter() {
    }

    /**
     * Only the exact Particle class is accepted; any other class, subclasses included, leaves the
     * setting unchanged.
     */
    public void setParticle(Class particle) {
        Class articleClazz = Particle.class;
        if (articleClazz.equals(particle))
            this.particle = particle;
    }

    public Particle createParticle() {
        try {
            // Defaults lazily to Particle; newInstance needs an accessible no-argument
            // constructor, and any failure is printed and returns null, which spawn() treats as no
            // spawn.
            if (particle == null) particle = Particle.class;
            Particle p = (Particle) particle.newInstance();
            p.emitter = this;
            return p;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setSprite(MG_SPRITE sprite) {
        this.sprite = sprite;
    }

    public Emitter(byte[] data) {

        // The reads below define the record layout and must keep this order: shorts, ints and
        // single bytes are taken in sequence, so moving or inserting one shifts every later field.
        MG_DATA_BUFFER b = new MG_DATA_BUFFER(data);
        // The leading int is read and discarded.
        b.readInt();
        numParticles = b.readShort();  //Число физических частиц
        newSize=numParticles;
        particleArr = new Particle[numParticles];
        // setRate runs before life is read; here it only clears timers and kills the still-empty
        // pool.
        setRate(b.readShort());  //Скорость перезарядки / эмиссии

        life = b.readShort();  //Время жизни частиц

        delay = b.readShort();  //Время переключения эмиттера в активное состояние
        curDelay = delay;

        timeShift = b.readShort();  //Время "проматывания" эмиттера вперед
        curTimeShift = timeShift;

        emissionTime = b.readInt();  //Время эмиссии
        curEmissionTime = emissionTime;

        texture=b.readShort();               //Номер кадра текстуры

        blendFunc = b.read(); //Тип смешивания

        // Colour bytes are scaled to 0..1, e.g. 255 gives 1.0 and 128 about 0.5.
        minRed = b.read()/255f;
        red = b.read()/255f;

        minGreen = b.read()/255f;
        green = b.read()/255f;

        minBlue = b.read()/255f;
        blue = b.read()/255f;

        alpha = b.read()/255f;


        dX = b.readShort(); //Смещение центра возникновения частицы

        dY = b.readShort();

        // Motion values are 16.16 fixed point: 65536 reads as 1.0, 98304 as 1.5, and a negative
        // int as a negative value.
        minVel =b.readInt()/65536.0f;

        maxVel = b.readInt()/65536.0f;

        minAcc = b.readInt()/65536.0f;

        maxAcc = b.readInt()/65536.0f;

        minAngle = b.readInt()/65536.0f;

        maxAngle = b.readInt()/65536.0f;

        minAngleSpeed = b.readInt()/65536.0f;

        maxAngleSpeed = b.readInt()/65536.0f;

        minScale = b.readInt()/65536.0f;

        maxScale = b.readInt()/65536.0f;

        maxShrinkRate = b.readInt()/65536.0f;

        minAlphaRate = b.readInt()/65536.0f;

        maxAlphaRate = b.readInt()/65536.0f;

        areaType = b.read();

        areaMinRadius=b.readShort();

        areaRadius=b.readShort();

        areaWidth=b.readShort();

        areaHeight=b.readShort();

        directionFrom = b.readShort();

        directionTo = b.readShort();

        directionStep = b.readShort();

        resetDirection=b.readBoolean(); //читаем, включен или выключен
        follow=b.readBoolean(); //читаем, включен или выключен
        outwards=b.readBoolean(); //читаем, включен или выключен
        formAsDirection=b.readBoolean(); //читаем, включен или выключен

        // Copies the start counters and runs the time-shift prefill with the values just read.
        reset();
    }

    /**
     * Delay, time shift and emission time stay 0 here, so this emitter spawns from the first tick
     * and never stops emitting on its own.
     */
    public Emitter(int n, int spawnRate, int life, MG_SPRITE s, int startFrame) {
        numParticles = n;
        this.life = life;
        newSize = n;
        particleArr = new Particle[n];
        sprite = s;
        texture = startFrame;

        setRate(spawnRate);
        // Mid-grey, fully opaque, with no spread between min and max.
        setRGBA(0.5f, 0.5f, 0.5f, 1f);
    }


    public Emitter(int n, int rate, int life, MG_SPRITE s, int startFrame, float x, float y) {
        this(n, rate, life, s, startFrame);
        setXY(x, y);
    }

    @Override
    public Emitter clone() {
        // Copies the configuration into a new emitter with an empty pool of the same size;
        // modifiers and the particle class stay at the new emitter's defaults, and reset() starts
        // it fresh, including the time-shift prefill.
        Emitter emitter = new Emitter();
        emitter.setSprite(sprite);
        emitter.numParticles = numParticles;
        emitter.newSize = newSize;
        emitter.particleArr = new Particle[numParticles];
        emitter.setRate(spawnRate);
        emitter.life = life;
        emitter.delay = delay;
        emitter.timeShift = timeShift;
        emitter.emissionTime = emissionTime;
        emitter.texture = texture;
        emitter.blendFunc = blendFunc;
        emitter.curDelay = delay;
        emitter.curEmissionTime = emissionTime;
        emitter.minRed = minRed;
        emitter.red = red;
        emitter.minGreen = minGreen;
        emitter.green = green;
        emitter.minBlue = minBlue;
        emitter.blue = blue;
        emitter.alpha = alpha;
        emitter.setXY(x, y);
        emitter.dX = dX;
        emitter.dY = dY;

        emitter.minVel = minVel;
        emitter.maxVel = maxVel;
        emitter.minAcc = minAcc;
        emitter.maxAcc = maxAcc;
        emitter.minAngle = minAngle;
        emitter.maxAngle = maxAngle;
        emitter.minAngleSpeed = minAngleSpeed;
        emitter.maxAngleSpeed = maxAngleSpeed;

        emitter.minScale = minScale;
        emitter.maxScale = maxScale;
        emitter.maxShrinkRate = maxShrinkRate;
        emitter.minAlphaRate = minAlphaRate;
        emitter.maxAlphaRate = maxAlphaRate;
        emitter.areaType = areaType;

        emitter.areaMinRadius = areaMinRadius;
        emitter.areaRadius = areaRadius;
        emitter.areaWidth = areaWidth;
        emitter.areaHeight = areaHeight;

        emitter.directionFrom = directionFrom;
        emitter.directionTo = directionTo;
        emitter.directionStep = directionStep;
        emitter.resetDirection = resetDirection;
        emitter.follow = follow;
        emitter.outwards = outwards;
        emitter.formAsDirection = formAsDirection;
        emitter.reset();

        return emitter;
    }


    protected float rnd() {
        // Divides Utility.getRandom(65536) by 65536 to get a fraction; each random range in
        // spawnParticle is min + (max - min) * rnd().
        return Utility.getRandom(65536)/65536.0f;
    }

    public void reset() {
        curDirection = 0;
        curDelay = delay;
        curTimeShift = timeShift;
        curEmissionTime = emissionTime;
        stopEmission = false;
        _dead = false;

        // setRate also kills every particle and clears the accumulators, so a reset emitter starts
        // with nothing visible.
        setRate(spawnRate);
        for (int i = 0, length = modifiers.size(); i < length; i++) ((Modifier) modifiers.elementAt(i)).reset();

        // Time-shift prefill runs whole engine ticks until less than one tick of shift is left,
        // e.g. shift 100 with a 16 ms tick runs 6 updates (96 ms) and drops 4 ms; these updates
        // also use up the start delay, and a tick of 0 or less skips it.
        int time = MG_ENGINE.getTaktMilisecDelay();
        while (time > 0 && curTimeShift >= time) {
            update(time);
            curTimeShift -= time;
        }
    }

    public void killAll() {
        // Marks particles dead but keeps the objects, so spawn() reuses them instead of
        // allocating.
        int size = particleCount();
        for (int i = 0; i < size; i++) {
            Particle p = particleArr[i];
            if (p != null) p.dead = true;

        }
    }

    public void setDead(boolean _dead) {
        this._dead = _dead;
    }

    public boolean isDead() {
        return _dead;
    }


    public void emissionEnable(boolean f) {
        stopEmission = !f;
    }

    public int getAliveCount() {
        int count = 0;
        int size = particleCount();
        for (int i = 0; i < size; i++) {
            Particle p = particleArr[i];
            if (p != null && !p.dead) count++;
        }
        return count;
    }

    public void addModifier(Modifier m) {
        if (!modifiers.contains(m)) modifiers.addElement(m);
    }


    /**
     * Sets up the given particle in place; i is its slot and matters only so that slot 0 can
     * restart the direction sweep. The return value is always null.
     */
    public Particle spawnParticle(int i, Particle drawParticle) {
        Particle p = drawParticle;

        p.dead = false;

        // Spawn centre is the emitter position plus the dX/dY offset; the area shape then adds its
        // own offset.
        float x2 = getX() + dX;
        float y2 = getY() + dY;

        // Base direction in degrees: random within the span from directionFrom when stepping is
        // off, otherwise directionFrom plus the sweep offset before this particle advances it.
        float dir = directionFrom + (directionStep == 0 ? rnd() * Math.abs(directionTo - directionFrom) : curDirection);

        if (areaType == AREA_CIRCLE) {
            // On a ring the placement angle comes from the direction span or a full circle; with
            // outwards it also becomes the travel direction, so particles fly away from the
            // centre.
            float a = formAsDirection ? directionFrom + rnd() * Math.abs(directionTo - directionFrom) : rnd() * 360;
            if (outwards) dir = a;
            a = (float) (a * Math.PI / 180.0);
            float r = rnd();
            // Distance is uniform between areaMinRadius and areaRadius, e.g. 10 and 30 with rnd
            // 0.5 gives 20.
            float dx = (float) ((areaRadius - areaMinRadius) * r + areaMinRadius);

            x2 += (float) (dx * Math.cos(a));
            y2 += (float) (dx * Math.sin(a));
        } else if (areaType == AREA_RECTANGLE) {
            float r = rnd();
            // Uniform offset centred on the spawn point; areaWidth / 2 is integer division, so
            // width 5 spans -2 to 3.
            float dx = areaWidth * r - areaWidth / 2;
            r = rnd();
            float dy = areaHeight * r - areaHeight / 2;

            x2 += dx;
            y2 += dy;
        }

        float scaleRate = maxShrinkRate;

        // Each pair below gives a uniform value between min and max; rnd() is drawn only when the
        // bounds differ, so equal bounds use the max value and use up no random number.
        float velocity = maxVel;
        if (maxVel != minVel) velocity =minVel + (maxVel - minVel) * rnd();

        float acceleration =  maxAcc;
        if (maxAcc != minAcc) acceleration = minAcc + (maxAcc - minAcc) * rnd();

        float scale = maxScale;
        if (maxScale != minScale) {
            scale = minScale + (maxScale - minScale) * rnd();
        }

        float alphaRate =  maxAlphaRate;
        if (maxAlphaRate != minAlphaRate) {
            alphaRate = minAlphaRate + (maxAlphaRate - minAlphaRate) * rnd();
        }
        float angle =  maxAngle;
        if (maxAngle != minAngle) {
            angle = minAngle + (maxAngle - minAngle) * rnd();
        }
        float angleSpeed = maxAngleSpeed;
        if (maxAngleSpeed != minAngleSpeed) angleSpeed = minAngleSpeed + (maxAngleSpeed - minAngleSpeed) * rnd();

        // Each spawn advances curDirection by directionStep; once it reaches the signed span it
        // wraps to 0 and this particle goes along directionTo, e.g. from 0 to 90 with step 30
        // gives 0, 30, 60, 90, 0; with from equal to to the offset grows without wrapping.
        if (directionStep != 0) {
            // dir was already taken above, so after this restart the next particle gets
            // directionFrom plus one step.
            if (resetDirection && i == 0) curDirection = 0;
            if (directionFrom == directionTo) curDirection += directionStep;
            else {
                curDirection += directionStep;
                float dt = directionTo - directionFrom;
                if (dt < 0) {
                    if (curDirection <= dt) {
                        curDirection = 0;
                        dir = directionTo;
                    }
                } else {
                    if (curDirection >= dt) {
                        curDirection = 0;
                        dir = directionTo;
                    }
                }
            }
        }

        // Velocity and acceleration share the same direction, converted from degrees to radians.
        float xv = (float) (velocity * Math.cos((float) (dir * Math.PI / 180.0)));
        float yv = (float) (velocity * Math.sin((float) (dir * Math.PI / 180.0)));
        float xa = (float) (acceleration * Math.cos((float) (dir * Math.PI / 180.0)));
        float ya = (float) (acceleration * Math.sin((float) (dir * Math.PI / 180.0)));

        p.init(life, x2, y2, scale, scaleRate, alphaRate, xv, yv, xa, ya);
        // Each channel is drawn on its own, so spreads on several channels change the hue, not
        // only the brightness.
        float minR = minRed;
        float maxR = red;
        float r = minR;
        if (minR != maxR) r = minR + (maxR - minR) * rnd();

        float minG = minGreen;
        float maxG = green;
        float g = minG;
        if (minG != maxG) g = minG + (maxG - minG) * rnd();

        float minB = minBlue;
        float maxBlue = blue;

        float b = minB;
        if (minB != maxBlue) b = minB + (maxBlue - minB) * rnd();

        p.setRGBA(r, g, b, alpha);
        p.angle = angle;
        p.angleSpeed = angleSpeed;
        // Modifiers run last, in insertion order, so they can override anything set above.
        for (int j = 0, length = modifiers.size(); j < length; j++) ((Modifier) modifiers.elementAt(j)).apply(p);

        return null;
    }

    public void spawn() {
        // Scans from slot 0 and fills at most one slot per call: the first empty slot gets a new
        // particle, otherwise the first dead one is reused; with no free slot this spawn is
        // dropped.
        int s = particleCount();
        for (int i = 0; i < s; i++) {
            if (particleArr[i] == null) {
                Particle p = createParticle();
                if (p != null) {
                    particleArr[i] = p;
                    spawnParticle(i, p);
                }
                // Returns even when creation failed, so that spawn is used up.
                return;
            } else {
                if (particleArr[i].dead) {
                    spawnParticle(i, particleArr[i]);
                    return;
                }
            }
        }
    }


    public void update(long delta) {

        if (_dead) return;
        // A size change from setParticles is applied here with a new empty array; setRate then
        // clears the timers, so all earlier particles vanish.
        if (newSize != numParticles) {
            numParticles = newSize;
            particleArr = new Particle[newSize];
            setRate(spawnRate);
        }
        // The tick that brings curDelay to 0 or below still returns, e.g. delay 100 with 16 ms
        // ticks waits 7 ticks and runs on the 8th.
        if (curDelay > 0) {
            curDelay = (int) (curDelay - delta);
            return;
        }

        int size = particleCount();
        int count = 0;
        // Only particles alive at the start of the tick are counted, so ones spawned below do not
        // keep the emitter alive on this tick.
        for (int i = 0; i < size; i++) {
            Particle p = particleArr[i];
            if (p != null && !p.dead) {

                count++;
                // Any live particle restarts the idle timer; after the loop it then holds only
                // this tick's delta.
                allTime = 0;
                p.update(delta);
            }
        }
        // An emissionTime of 0 or less means emit forever; otherwise emission stops when the
        // countdown ends, until setEmissionTime, emissionEnable(true) or reset() turns it on
        // again.
        if (emissionTime > 0 && curEmissionTime > 0) {
            curEmissionTime = (int) (curEmissionTime - delta);
            if (curEmissionTime <= 0) {
                curEmissionTime = 0;
                stopEmission = true;
            }
        }
        if (!stopEmission) {
            // The remainder carries over, e.g. spawnTime 20 and delta 50 spawn twice and keep 10
            // ms; a spawnRate of 0 makes spawnTime infinite, so nothing spawns.
            timeAccumulator += delta;
            if (timeAccumulator >= spawnTime) {
                while (timeAccumulator >= spawnTime) {
                    spawn();
                    timeAccumulator -= spawnTime;
                }
            }
        }
        allTime += delta;
        // Dies when no particle was alive at the start of the tick and either emission has stopped
        // or no particle has lived for at least life ms; after that update returns at once until
        // reset() or setDead(false).
        if (count==0 && (stopEmission || allTime >= life)) {

            _dead = true;
        }
    }

    public void draw() {
        // blendFunc above 0 selects DST_COLOR/ONE, otherwise SRC_ALPHA/DST_ALPHA; the end of
        // draw() restores white and ONE/ONE_MINUS_SRC_ALPHA for later drawing.
        if (blendFunc > 0) MG_ENGINE.Render.SetBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE);
        else MG_ENGINE.Render.SetBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
        sprite.getWidth();
        sprite.getHeight();
        int size = particleCount();
        for(int i=0;i<size;i++) {
            Particle p = particleArr[i];
            if (p != null && !p.dead) {
                // Colour parts in 0..1 are scaled to 0..255 for the renderer.
                MG_ENGINE.Render.SetRGBA((int)(p.red*255),(int)(p.green*255),(int)(p.blue*255),(int)(p.alpha*255));
                // Scale is truncated to a whole size used for both width and height, so every
                // particle is drawn square; the angle is truncated too.
                int s = (int)p.scale;
                MG_VERTEX vertex = sprite.getVertex();
                MG_TEXTURE texture2 = vertex.getTexture();
                // Every particle uses the same texture frame, the one read from the record or
                // given as startFrame.
                int[] texturePos = vertex.getRectTexturePos(texture);
                MG_ENGINE.Render.DrawTexture(texture2, texturePos[0], texturePos[1], texturePos[2],texturePos[3], (int) p.x, (int) p.y, s, s, (int) p.angle);
            }
        }
        MG_ENGINE.Render.SetRGBA(255,255,255,255);
        MG_ENGINE.Render.SetBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * With follow, live particles move by the same delta as the emitter, e.g. going from (10,10)
     * to (15,10) shifts each one 5 on x; otherwise they stay where they were emitted.
     */
    public void setXY(float x, float y) {
        float dx = x - this.x;
        float dy = y - this.y;
        this.x = x;
        this.y = y;
        if (follow) {
            int size = particleCount();
            for (int i = 0; i < size; i++) {
                Particle p = particleArr[i];
                if (p != null && !p.dead) {
                    p.x += dx;
                    p.y += dy;
                }
            }
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int particleCount() {
        return numParticles;
    }

    //-----------------------get_set-----------------------------
    public synchronized void setParticles(int count) {
        newSize = count;
    }

    public int getRate() {
        return spawnRate;
    }

    /**
     * Rate is in spawns per second: 20 gives a spawnTime of 50 ms. Changing it also restarts the
     * idle timer and accumulator and kills every particle.
     */
    public void setRate(int sr) {
        allTime = 0;
        timeAccumulator = 0;
        this.spawnRate = sr;
        spawnTime = 1000f / sr;
        killAll();
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        // Setting curDelay too restarts the wait at once, even mid-run.
        this.delay = delay;
        curDelay = delay;
    }

    public int getEmissionTime() {
        return emissionTime;
    }

    public void setEmissionTime(int emissionTime) {
        // Turns emission back on and restarts its countdown.
        stopEmission = false;
        this.emissionTime = emissionTime;
        curEmissionTime = emissionTime;
    }

    /**
     * The single-colour setters make min and max equal, so there is no spread; both setRGB
     * variants also force alpha to 1.
     */
    public void setRGB(float r, float g, float b) {
        red = r;
        green = g;
        blue = b;
        alpha = 1.0f;

        minRed = r;
        minGreen = g;
        minBlue = b;
    }

    public void setRGB(float minR, float maxR, float minG, float maxG, float minB, float maxB) {
        red = maxR;
        green = maxG;
        blue = maxB;
        alpha = 1;

        minRed = minR;
        minGreen = minG;
        minBlue = minB;
    }

    public void setRGBA(float r, float g, float b, float a) {
        red = r;
        green = g;
        blue = b;
        alpha = a;

        minRed = r;
        minGreen = g;
        minBlue = b;
    }

    public void setRGBA(float minR, float maxR, float minG, float maxG, float minB, float maxB, float a) {
        red = maxR;
        green = maxG;
        blue = maxB;
        alpha = a;

        minRed = minR;
        minGreen = minG;
        minBlue = minB;
    }
}
