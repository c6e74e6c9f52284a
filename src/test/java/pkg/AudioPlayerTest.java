/*
 * Checks that the reload and reply sounds named in TWSettings are read through Java Sound, and
 * that an empty name plays nothing. PingReader is an AudioFileReader that accepts only streams
 * starting with "PING" and counts each one it accepts, so the counter shows how many sounds were
 * actually read.
 */
package pkg;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

import org.junit.Test;

/** A sound named in the settings is looked up among the program's resources and read. */
public class AudioPlayerTest {

	/**
	 * Volatile because the reader may run on another thread than the test that reads the counter.
	 */
	static volatile int pingsRead = 0;

	/** Test audio reader for the made-up "PING" format: counts the sounds it is given. */
	public static class PingReader extends AudioFileReader {
		static final AudioFormat FORMAT = new AudioFormat(8000f, 8, 1, true, false);

		public AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, java.io.IOException {
			// The stream is marked so that, when the header is not "PING", reset can hand the
			// unread stream back to other readers.
			stream.mark(4);
			if (!new String(stream.readNBytes(4)).equals("PING")) {
				stream.reset();
				throw new UnsupportedAudioFileException();
			}
			pingsRead++;
			// A frame length of 0 means nothing is actually played; only the read is counted.
			return new AudioInputStream(stream, FORMAT, 0);
		}

		public AudioFileFormat getAudioFileFormat(InputStream stream) throws UnsupportedAudioFileException, java.io.IOException {
			return new AudioFileFormat(AudioFileFormat.Type.WAVE, getAudioInputStream(stream).getFormat(), 0);
		}

		/**
		 * The URL and File forms always refuse, so only stream-based reads are counted.
		 */
		public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException {
			throw new UnsupportedAudioFileException();
		}

		public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException {
			throw new UnsupportedAudioFileException();
		}

		public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException {
			throw new UnsupportedAudioFileException();
		}

		public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException {
			throw new UnsupportedAudioFileException();
		}
	}

	@Test
	public void theConfiguredReloadAndReplySoundsAreFoundAndRead() {
		TWSettings.sound_reload = "reload.ping";
		AudioPlayer.playReloadSound();
		assertEquals(1, pingsRead);
		TWSettings.sound_reload = "";
		AudioPlayer.playReloadSound();
		assertEquals(1, pingsRead);
		TWSettings.sound_reply = "reload.ping";
		AudioPlayer.playReplySound();
		assertEquals(2, pingsRead);
		TWSettings.sound_reply = "";
		AudioPlayer.playReplySound();
		assertEquals(2, pingsRead);
	}
}
