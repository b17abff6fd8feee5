package com.dalratix.av.musiccastcontroller.views.dspadjustview.particle;

import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The particles ParticleView draws: they rise from the floor around the listener and fade out.
 * intensity (0 to 1, set from the sound-field level) sets how many are shown, how fast they move
 * and how opaque they are. circleVertices is a triangle fan (centre plus 17 rim points) drawn for
 * each particle.
 */
public final class ParticleSystem {
    public int count;
    public float intensity;
    public Particle[] particles;
    public Random random;
    public FloatBuffer circleVertices;
    public long lastUpdateTime;

    /**
     * Puts particle i back on the floor ring (radius 1 to 3) with a new upward, outward drift.
     */
    public final void resetParticle(int i) {
        Particle p = particles[i];
        double angle = random.nextDouble() * Math.PI * 2.0;
        float radius = 1.0f + random.nextFloat() * 2.0f;
        p.x = (float) (Math.cos(angle) * radius);
        p.y = (float) (Math.sin(angle) * radius);
        p.z = 0.0f;
        p.vx = (float) (Math.cos(angle) * 0.3f);
        p.vy = (float) (Math.sin(angle) * 0.3f);
        p.vz = 0.5f + random.nextFloat();
        // Staggered lives, so the particles do not all fade at once.
        p.life = 0.5f + random.nextFloat() * 0.5f;
    }

    /**
     * Moves every particle by the time since the last update; dead particles are reborn.
     */
    public final void update() {
        long now = System.currentTimeMillis();
        float dt = Math.min((now - lastUpdateTime) / 1000.0f, 0.1f);
        lastUpdateTime = now;
        float level = Math.max(0.0f, Math.min(1.0f, intensity));
        count = Math.round(particles.length * level);
        float speed = 0.5f + level;
        for (int i = 0; i < particles.length; i++) {
            Particle p = particles[i];
            p.x += p.vx * dt * speed;
            p.y += p.vy * dt * speed;
            p.z += p.vz * dt * speed;
            p.life -= dt * 0.5f;
            if (p.life <= 0.0f) {
                resetParticle(i);
            }
        }
    }

    /**
     * Draws the first count particles as translucent blue discs.
     */
    public final void draw(GL10 gl) {
        float level = Math.max(0.0f, Math.min(1.0f, intensity));
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, circleVertices);
        for (int i = 0; i < count; i++) {
            Particle p = particles[i];
            gl.glPushMatrix();
            gl.glTranslatef(p.x, p.y, p.z);
            gl.glColor4f(0.0f, 0.47f, 1.0f, p.life * level);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 18);
            gl.glPopMatrix();
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
