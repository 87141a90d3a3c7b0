package benchmark.io;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RunCommand {
	
	String output="";
	String error="";
	int exit_code=-1;
	
	public RunCommand(String command) {
		try {		
			Runtime rt = Runtime.getRuntime();
			Process pr = rt.exec(command);
			
			BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line;
			while ((line = input.readLine()) != null) {
				output+=line+"\n";
			}
			
			BufferedReader input_error = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
			while ((line = input_error.readLine()) != null) {
				error+=line+"\n";
			}
			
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
