/*
 * Compiles the game's shader programs once, all sharing the default vertex shader, and hands them
 * out through static getters. Init reads the GLSL sources from internal files, so it needs a live
 * GL context and must run before any getter is used. A program that fails to compile is logged,
 * disposed and left null. Callers must therefore handle a null program.
 */
package com.elvator.utilities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.elvator.spaceheist.Spaceheist;

/**
 * Static holder for loading and preparing shaders
 * 
 */
public class Shaders {

    private static ShaderProgram s_greyscale = null, s_fuzzy = null, s_starscape = null;

    public static void init() {

        String v_default = Gdx.files.internal("jeremies/v_default.glsl").readString();
        Gdx.files.internal("jeremies/f_default.glsl").readString();
        String f_fuzzy = Gdx.files.internal("jeremies/f_fuzzy.glsl").readString();
        String f_greyscale = Gdx.files.internal("jeremies/f_greyscale.glsl").readString();
        String f_starscape = Gdx.files.internal("jeremies/f_starscape.glsl").readString();
        
        s_greyscale = new ShaderProgram(v_default, f_greyscale);
        // A failed compile leaves this field null and init carries on with the next program.
        if (!s_greyscale.isCompiled()) {
            Spaceheist.self.log(s_greyscale.getLog());
            s_greyscale.dispose();
            s_greyscale = null;
        }
        
        s_fuzzy = new ShaderProgram(v_default, f_fuzzy);
        if (!s_fuzzy.isCompiled()) {
            Spaceheist.self.log(s_fuzzy.getLog());
            s_fuzzy.dispose();
            s_fuzzy = null;
        }
        
        s_starscape = new ShaderProgram(v_default, f_starscape);
        if (!s_starscape.isCompiled()) {
            Spaceheist.self.log(s_starscape.getLog());
            s_starscape.dispose();
            s_starscape = null;
        }

    }
    
    /*
     * GETTERS
     */

    public static ShaderProgram grayscale() {

        // This is null before init runs or if this program failed to compile.
        return s_greyscale;
    }
    
    public static ShaderProgram fuzzy() {

        return s_fuzzy;
    }
    
    public static ShaderProgram starscape() {
    	return s_starscape;
    }

}
