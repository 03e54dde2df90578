/*
 * Starts the game on the desktop: main makes a Spaceheist from the desktop Wifi, utility,
 * Bluetooth and purchase classes and runs it in an LWJGL3 application whose windows take their
 * input from DialogInput. createConfiguration is public so other starters get the same 1280x720
 * window and the same minimise listener. DialogInput asks for text off the render thread and
 * delivers the answer back on it.
 */
package com.elvator.spaceheist.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.elvator.spaceheist.Spaceheist;

import javax.swing.JOptionPane;

/**
 * The desktop start: hands the game its desktop platform classes and opens a landscape window.
 */
public class DesktopLauncher
{
	public static void main(String[] args)
	{
		final Spaceheist game = new Spaceheist(new DesktopWifi(), new DesktopUtility(), new LoopbackBluetooth(),
				new UnpaidPurchaseManager());
		// The Lwjgl3Application constructor runs the game loop and returns only when the
		// application exits; the anonymous subclass makes each window's input a DialogInput.
		new Lwjgl3Application(game, createConfiguration(game))
		{
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window)
			{
				return new DialogInput(window);
			}
		};
	}
	
	public static Lwjgl3ApplicationConfiguration createConfiguration(final Spaceheist game)
	{
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Spaceheist");
		config.setWindowedMode(1280, 720);
		config.setWindowListener(new Lwjgl3WindowAdapter()
		{
			@Override
			public void iconified(boolean isIconified)
			{
				// setAppActive gets false when the window is minimised and true when it is
				// restored.
				game.setAppActive(!isIconified);
			}
		});
		return config;
	}
	
	/**
	 * LWJGL3's own text input cancels every request at once; this one asks in a Swing dialog and
	 * hands the answer, or the cancel, to the listener on the render thread.
	 */
	public static class DialogInput extends DefaultLwjgl3Input
	{
		public DialogInput(Lwjgl3Window window)
		{
			super(window);
		}
		
		@Override
		public void getTextInput(Input.TextInputListener listener, String title, String text, String hint)
		{
			getTextInput(listener, title, text, hint, Input.OnscreenKeyboardType.Default);
		}
		
		@Override
		public void getTextInput(final Input.TextInputListener listener, final String title, final String text, String hint,
				Input.OnscreenKeyboardType type)
		{
			// JOptionPane blocks until the dialog closes, so it runs on its own thread and the
			// render loop keeps going meanwhile.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final String answer = (String) JOptionPane.showInputDialog(null, title, "Spaceheist",
							JOptionPane.QUESTION_MESSAGE, null, null, text);
					// The listener is called on the render thread through postRunnable; a null
					// answer, from Cancel or from closing the dialog, becomes canceled().
					Gdx.app.postRunnable(new Runnable()
					{
						@Override
						public void run()
						{
							if (answer == null)
								listener.canceled();
							else
								listener.input(answer);
						}
					});
				}
			}).start();
		}
	}
}
