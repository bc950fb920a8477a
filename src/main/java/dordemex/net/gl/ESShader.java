package dordemex.net.gl;

import android.opengl.GLES20;

import com.zaldefen.sdk.debug.dbg;

/**
 * Compiles and links a GLSL ES program; 0 when a shader does not compile or the program does not
 * link (the log says why).
 */
public class ESShader {

	public static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		if (shader == 0)
			return 0;
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] ok = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, ok, 0);
		if (ok[0] == 0) {
			dbg.e("shader: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	public static int loadProgram(String vertShaderSrc, String fragShaderSrc) {
		int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertShaderSrc);
		int fs = vs == 0 ? 0 : loadShader(GLES20.GL_FRAGMENT_SHADER, fragShaderSrc);
		if (fs == 0) {
			GLES20.glDeleteShader(vs);
			return 0;
		}
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vs);
		GLES20.glAttachShader(program, fs);
		GLES20.glLinkProgram(program);
		GLES20.glDeleteShader(vs);
		GLES20.glDeleteShader(fs);
		int[] ok = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, ok, 0);
		if (ok[0] == 0) {
			dbg.e("program: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}
}
