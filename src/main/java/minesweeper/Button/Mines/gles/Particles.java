/*
 * Keeps a fixed-size ring of particle records in a GL array buffer and draws them as points. Each
 * particle is 16 floats (64 bytes). The constructor fills the buffer with particles parked at
 * 1000,1000. NewSprite writes each batch at the ring's current slot and splits the write when it
 * passes the end. Draw binds the attributes at their byte offsets and draws the first DPosition
 * records with G.getSecTime() as uTime. The constructor and NewSprite call GL directly, so they
 * need a current GL context on the calling thread.
 */
package minesweeper.Button.Mines.gles;

import static android.opengl.GLES20.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Particles {
    Texture tex;
    Shader shad;
    private  int buffer_id;

    /**
     * Looked up once in the constructor and reused by every Draw.
     */
    private int aPositionStart, aVector, aSize, aColorStart, aColorEnd, aLifeTime, uTime;

    private FloatBuffer mParticleData;
    private int count;

    Particles(Texture ptex, Shader pshad, int pcount)
    {
        count = pcount;
        tex = ptex;
        shad = pshad;
        Position = 0;
        DPosition = 0;

        aPositionStart = glGetAttribLocation(shad.prog_id, "aPositionStart");
        aVector = glGetAttribLocation(shad.prog_id, "aVector");
        aSize = glGetAttribLocation(shad.prog_id, "aSize");
        aColorStart = glGetAttribLocation(shad.prog_id, "aColorStart");
        aColorEnd = glGetAttribLocation(shad.prog_id, "aColorEnd");
        aLifeTime = glGetAttribLocation(shad.prog_id, "aLifeTime");

        uTime = glGetUniformLocation(shad.prog_id, "uTime");

        // 16 floats per particle, matching the 64-byte stride used in Draw.
        float[] temp = new float[pcount * 16];

        // start every particle far off-screen
        for(int i = 0; i < pcount; i++)
        {
            temp[16 * i + 0] = 1000f;
            temp[16 * i + 1] = 1000f;
        }

        // GL reads a direct native-order buffer. Position is reset to 0 so glBufferData uploads
        // from the first float.
        mParticleData = ByteBuffer.allocateDirect(temp.length * 4).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        mParticleData.put(temp).position(0);

        final int[] buffers = new int[1];
        glGenBuffers(1, buffers, 0);
        buffer_id = buffers[0];

        glBindBuffer(GL_ARRAY_BUFFER, buffer_id);
        glBufferData(GL_ARRAY_BUFFER, temp.length * 4, mParticleData, GL_DYNAMIC_DRAW);
    }

    /**
     * Position is the next ring slot to write. DPosition is how many slots, counted from 0, Draw
     * renders; it grows until the ring wraps once, then stays at count.
     */
    private int Position, DPosition;

    public void NewSprite(PSprite[] sl)
    {
        int beforeEnd = 0;
        int l = sl.length;
        // The number of sprites that run past the last slot; zero or negative when the batch fits.
        int overflow = Position + l - count;

        glBindBuffer(GL_ARRAY_BUFFER, buffer_id);
        // Sized from the first sprite, so an empty array throws here. The byte offsets below count
        // 64 bytes per sprite, so each sprite's data is expected to be 16 floats.
        FloatBuffer mParticleDatatemp = ByteBuffer.allocateDirect(sl.length * sl[0].data.length * 4).
                order(ByteOrder.nativeOrder()).asFloatBuffer();

        for(int i = 0; i < sl.length; i++)
        {
            // Each sprite's floats start at i times the data length, so the batch is packed back
            // to back.
            mParticleDatatemp.put(sl[i].data).position(sl[i].data.length * (i + 1));
        }

        // ring buffer: split the upload when it runs past the end
        if(overflow > 0)
        {
            // beforeEnd is the number of sprites that fit before the end. For example, Position 95,
            // count 100 and 10 sprites give overflow 5 and beforeEnd 5.
            beforeEnd = l - overflow;
            mParticleDatatemp.position(0);
            // With Position 95, the first 5 sprites go to byte 6080 and fill slots 95 to 99.
            glBufferSubData(GL_ARRAY_BUFFER, Position * 64, beforeEnd * 64, mParticleDatatemp);
            // Skip the floats already uploaded, so the rest of the batch starts at slot 0.
            mParticleDatatemp.position(beforeEnd * 16);
            glBufferSubData(GL_ARRAY_BUFFER, 0, overflow * 64, mParticleDatatemp);
        }
        else
        {
            mParticleDatatemp.position(0);
            glBufferSubData(GL_ARRAY_BUFFER, Position * 64, l * 64, mParticleDatatemp);
        }


        // For example, 95 + 10 = 105 wraps to 5.
        Position += l;
        if(Position >= count)
            Position -= count;

        // DPosition only grows, so slots written earlier stay in the draw range.
        if(DPosition < Position)
            DPosition = Position;
        // A batch that reaches the end of the ring has written the last slots, so all are drawn.
        if(overflow >= 0)
            DPosition = count;
    }

    public void Draw()
    {
        glUseProgram(shad.prog_id);

        tex.Use(0);

        glBindBuffer(GL_ARRAY_BUFFER, buffer_id);

        glEnableVertexAttribArray(aPositionStart);
        glEnableVertexAttribArray(aVector);
        glEnableVertexAttribArray(aSize);
        glEnableVertexAttribArray(aColorStart);
        glEnableVertexAttribArray(aColorEnd);
        glEnableVertexAttribArray(aLifeTime);

        // Per-record layout: start position at byte 0, vector at 8, size at 16, start color at 24,
        // end color at 40 (4 floats each), lifetime at 56.
        glVertexAttribPointer(aPositionStart, 2, GL_FLOAT, false, 64, 0);
        glVertexAttribPointer(aVector, 2, GL_FLOAT, false, 64, 8);
        glVertexAttribPointer(aSize, 2, GL_FLOAT, false, 64, 16);
        glVertexAttribPointer(aColorStart, 4, GL_FLOAT, false, 64, 24);
        glVertexAttribPointer(aColorEnd, 4, GL_FLOAT, false, 64, 40);
        glVertexAttribPointer(aLifeTime, 2, GL_FLOAT, false, 64, 56);

        glUniform1f(uTime, G.getSecTime());
        glDrawArrays(GL_POINTS, 0, DPosition);

        // Disabled again so these arrays are not left enabled for later draws with other programs.
        glDisableVertexAttribArray(aPositionStart);
        glDisableVertexAttribArray(aVector);
        glDisableVertexAttribArray(aSize);
        glDisableVertexAttribArray(aColorStart);
        glDisableVertexAttribArray(aColorEnd);
        glDisableVertexAttribArray(aLifeTime);
    }
}
