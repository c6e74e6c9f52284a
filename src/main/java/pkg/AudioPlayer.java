package pkg;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;

public class AudioPlayer {
	
	public void playSound2(File f) {
}
	public static void playSound(String filename) {
		try {
			// The lookup goes through the program's own class, so a name without a leading slash
			// resolves under pkg rather than the classpath root.
			AudioClip pong = Applet.newAudioClip(
				AudioPlayer.class.getResource(filename));
			pong.play();
			} catch (Exception e) {
			e.printStackTrace();
			}
	}
	
	
	public static void playReloadSound() {
		// A null or empty setting turns this sound off.
		if (TWSettings.sound_reload != null && !TWSettings.sound_reload.equals(""))
			playSound(TWSettings.sound_reload);
	}

	public static void playReplySound() {
		// With no reply sound named, a beep is used instead.
		if (TWSettings.sound_reply != null && !TWSettings.sound_reply.equals("")) {
			playSound(TWSettings.sound_reply);
		} else {
			TUtils.playBeep();
		}
	}
	public static void playDmSound() {
		if (TWSettings.sound_dm != null && !TWSettings.sound_dm.equals(""))
			playSound(TWSettings.sound_dm);
	}
	public static void playSendSound() {
		if (TWSettings.sound_send != null && !TWSettings.sound_send.equals(""))
			playSound(TWSettings.sound_send);
	}
	public static void main(String[] args) {
		TUtils.playBeep();
	}
}
