/*
 * Writes log lines to a CSV file named from its start time, and only while TWSettings.outputLog is
 * on. All state is static. The file opens lazily on the first write or flush, and lines stay in a
 * buffer until flush is called.
 */
package pkg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {

	private static String filename ;												//出力するファイル名

	private static SimpleDateFormat formatter_fn = new SimpleDateFormat ("yyyyMMddHHmmss");				//ファイル名に付ける現在日時の書式

	private static File outfile;
	private static FileWriter writer;
	private static BufferedWriter bufwriter;

	private static boolean initialized = false;


	public static void init() throws Exception{
		if (!TWSettings.outputLog) return;

		// The name is 'twitter' plus a 14-digit timestamp and '.csv', created in the working
		// directory.
		filename = "twitter"+ formatter_fn.format(new Date()) + ".csv";
		outfile = new File(filename);
		outfile.createNewFile();

		writer = new FileWriter(outfile);
		bufwriter = new BufferedWriter(writer);
		initialized = true;
	}

	public synchronized static void outLog(String message) throws Exception{
		if (!TWSettings.outputLog) return;

		if (!initialized) try{init();}catch (Exception ex){ex.printStackTrace(); return;}
		// Only line feeds are removed, so each message stays on one line.
		message = message.replaceAll("\n","");

		bufwriter.write(message+System.getProperty("line.separator"));
	}


	public static void flush(){
		if (!TWSettings.outputLog) return;

		if (!initialized) try{init();}catch (Exception ex){ex.printStackTrace();}
		try{
			bufwriter.flush();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Null when logging is off or before the first init.
	 */
	public static String getLogFileName(){
		if (!TWSettings.outputLog) return null;

		return filename;
	}

}
