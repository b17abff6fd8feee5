/*
 * Shows a translucent OpenGL ES 1.x view that acts as its own renderer and animates a
 * ParticleSystem. The constructor fills the system with 24 particles at intensity 0.5 and a
 * fan-shaped circle vertex buffer, then sets up a transparent EGL surface above other content. On
 * the render thread, each frame clears the surface and, unless stopped, calls update and then draw
 * on the shared system. The viewport is kept square and is placed according to the surface's
 * shape.
 */
package com.dalratix.av.musiccastcontroller.views.dspadjustview.particle;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;


public class ParticleView extends GLSurfaceView implements GLSurfaceView.Renderer
{
  /**
   * Built once in the constructor and read on the render thread every frame.
   */
  public final ParticleSystem particles;
  /**
   * Set to true only when a frame throws OutOfMemoryError; after that, frames only clear the
   * surface.
   */
  public boolean stopped = false;

  public ParticleView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    ParticleSystem system = new ParticleSystem();
    system.count = 0;
    system.intensity = 0.5f;
    system.particles = new Particle[24];
    system.random = new Random(System.currentTimeMillis());
    for (int i = 0; i < 24; i++) {
      system.particles[i] = new Particle();
      system.resetParticle(i);
    }

    // triangle vertices and indices, built but not kept
    ByteBuffer triangleBytes = ByteBuffer.allocateDirect(36);
    // GL reads direct buffers in native byte order, so the order is set before any floats go in.
    triangleBytes.order(ByteOrder.nativeOrder());
    FloatBuffer triangleVertices = triangleBytes.asFloatBuffer();
    triangleVertices.put(new float[]{-0.2f, 0.0f, 0.0f, 0.2f, 0.0f, 0.0f, 0.0f, 0.0f, 0.2f});
    ((Buffer) triangleVertices).position(0);
    ByteBuffer indexBytes = ByteBuffer.allocateDirect(12);
    indexBytes.order(ByteOrder.nativeOrder());
    ShortBuffer triangleIndices = indexBytes.asShortBuffer();
    triangleIndices.put(new short[]{0, 1, 2});
    ((Buffer) triangleIndices).position(0);

    // centre point followed by 17 points around a circle (16 segments, closed)
    float[] circle = new float[54];
    circle[0] = 0.0f;
    circle[1] = 0.0f;
    circle[2] = 0.0f;
    int i = 0;
    // The angle uses i before the increment and the slot uses i after it, so rim point k lands
    // after the centre; i=0 gives angle 0 at offset 3 as (0.2, 0, 0), and i=16 gives 360° at
    // offset 51, back at the start.
    while (i < 17) {
      double angle = i * 360.0f / 16.0f * (Math.PI / 180.0);
      i++;
      int offset = i * 3;
      circle[offset] = (float) (Math.cos(angle) * 0.2f);
      circle[offset + 1] = (float) (Math.sin(angle) * 0.2f);
      circle[offset + 2] = 0.0f;
    }
    // 216 bytes is 54 floats of 4 bytes each.
    ByteBuffer circleBytes = ByteBuffer.allocateDirect(216);
    circleBytes.order(ByteOrder.nativeOrder());
    system.circleVertices = circleBytes.asFloatBuffer();
    system.circleVertices.put(circle);
    ((Buffer) system.circleVertices).position(0);
    // Seeded here so the first update measures elapsed time from construction.
    system.lastUpdateTime = System.currentTimeMillis();
    particles = system;

    // 8-bit red, green, blue and alpha, so the surface can hold transparency; 16-bit depth and no
    // stencil.
    this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    this.setZOrderOnTop(true);
    this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    // Called last because GLSurfaceView needs the config chooser set before setRenderer.
    this.setRenderer(this);
  }

  @Override
  public final void onDrawFrame(GL10 gl)
  {
    ParticleSystem particleSystem = particles;
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); // clear screen

    if (!stopped) {
      try {
        particleSystem.update();
        particleSystem.draw(gl);
      } catch (OutOfMemoryError e) {
        stopped = true;
      }
    }
  }

  @Override
  public final void onSurfaceChanged(GL10 gl, final int width, final int height)
  {
    // Portrait gets a width×width square centred vertically, e.g. 1080×1920 gives y=420; very wide
    // surfaces get a 1.5h square pushed down by h/4, e.g. 2400×1000 gives 1500 at (450,-250);
    // others get a centred h×h square.
    if (height > width) {
      gl.glViewport(0, (height-width)/2, width, width);
    } else if (width > height * 1.5) {
      final int w = (int) (height*1.5d);
      gl.glViewport((width-w)/2, -height/4, w, w);
    } else {
      gl.glViewport((width-height)/2, 0, height, height);
    }
  }

  @Override
  public final void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    gl.glClearColor(.0f, .0f, .0f, 0f); // Set Background Color    
    // Sets a 15° field of view with a fixed aspect, then puts the camera at (0,-17,4) facing the
    // origin with +Y as up.
    GLU.gluPerspective(gl, 15, 1.6666666f, 1, 100);
    GLU.gluLookAt(gl, 0, -17, 4, 0, 0, 0, 0, 1.0f, .0f);
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);  
  }
}
