package net.ixtera.ferdythecat;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Java desktop launcher entry point for Ferdy The Cat
 */
public class Main {
    /**
     * Create and start desktop game application
     */
	public static void main(String[] args) {        
        LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
        
        // get screen size;
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        cfg.title = "Ferdy The Cat";
        // Requests the GL 1.x pipeline instead of OpenGL ES 2.0.
        cfg.useGL20 = false;
                cfg.stencil = 8;
        // Window size comes from the primary screen, so fullscreen uses the current desktop
        // resolution.
        cfg.width = (int)screen.getWidth();
        cfg.height = (int)screen.getHeight();
                cfg.fullscreen = true;
        
        new LwjglApplication(new FerdyGame(), cfg);
	}
}
