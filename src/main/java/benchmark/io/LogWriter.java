/*
 * Writes text rows to one file through a BufferedWriter opened at construction, which truncates
 * any existing file. Open and write failures end the process, and rows given after closeFile are
 * ignored.
 */
package benchmark.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogWriter {
	private String file;
	private BufferedWriter out;
	public long iterations=0;
	public long rotate=0;
	boolean closed = true;
	
	public LogWriter(String filename) {
		iterations = 0;
		file = filename;
		try {
			openFile();
		}
		catch(IOException e) {
			System.err.println("Cannot open file for writing "+filename+": "+e);
			// A log that cannot be opened stops the whole program.
			System.exit(-1);
		}
	}
	
	public void openFile() throws IOException {
		out = new BufferedWriter(new FileWriter(new File(file)));
		closed=false;
	}
	
	public void writeToFile(String row) {
		try {
			// Once closeFile has run, rows are silently dropped instead of going to a closed
			// stream.
			if(!closed)
				out.write(row+"\n");
		}
		catch(IOException e) {
			System.err.println("Cannot write to file "+file+": "+e);
			System.exit(-1);
		}
	}
	
	public void checkBuffer(boolean useless) {
		
	}
	
	public void closeFile() {
		// Marked closed before closing, so later writeToFile calls are ignored even if close
		// fails.
		closed = true;
		try {
			out.close();
		}
		catch(IOException e) {
			System.err.println("Cannot close file "+file+": "+e);
		}
	}
}
