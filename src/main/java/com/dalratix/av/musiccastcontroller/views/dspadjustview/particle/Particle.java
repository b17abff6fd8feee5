package com.dalratix.av.musiccastcontroller.views.dspadjustview.particle;

/**
 * One particle: a position and a velocity in the scene (units of the GL model space), and the
 * remaining life (1 when born, gone at 0).
 */
public final class Particle {
    public float x;
    public float y;
    public float z;
    public float vx;
    public float vy;
    public float vz;
    public float life;
}
