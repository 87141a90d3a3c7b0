/*
 * Runs an external command and collects its standard output and error as newline-terminated text,
 * plus its exit status. All the work happens in the constructor, so the getters only read finished
 * results. If starting or waiting fails, the message goes to standard error and the exit code
 * stays -1.
 */
package benchmark.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RunCommand {
	
	String output="";
	String error="";
	int exit_code=-1;
	
	public RunCommand(final String command) {
		try {		
			Runtime rt = Runtime.getRuntime();
			final Process pr = rt.exec(command);
			
			// Read the error stream alongside the output, so that neither pipe fills and blocks the command
			Thread error_reader = new Thread() {
				public void run() {
					try {
						BufferedReader input_error = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
						String line;
						while ((line = input_error.readLine()) != null) {
							error+=line+"\n";
						}
					}
					catch(IOException e) {
						System.err.println("Error occured in class RunCommand while reading the errors of '"+command+"': "+e.toString());
					}
				}
			};
			error_reader.start();
			
			// Standard output is drained on this thread until the process closes it.
			BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line;
			while ((line = input.readLine()) != null) {
				output+=line+"\n";
			}
			
			// Joining before waitFor means the error text is complete when the constructor
			// returns.
			error_reader.join();
			
			exit_code = pr.waitFor();
		}
		catch(Exception e) {
			System.err.println("Error occured in class RunCommand while executing command '"+command+"': "+e.toString());
		}
	}
	
	public String getOutput() {
		return output;
	}
	
	public String getErrorOutput() {
		return error;
	}
	
	public int getCode() {
		return exit_code;
	}
}
