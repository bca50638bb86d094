package javax.commerce.util;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.commerce.base.JECF;

/**
* The Debug class has static methods that categorize 
* debugging information for specific areas of the system
* and also allows for a standard viewer model that works 
* across all debugging scenarios.
*
*/
public class Debug
{
	public static final String JPROP_DEBUG = "jecf.debug";
	public static final String JPROP_DEBUG_OUT = "jecf.debug.output";

	// field categories
	public static final String JPROP_CASSETTES = "jecf.debug.cassettes";
	public static final String JPROP_DEBUGDATABASE = "jecf.debug.database";
	public static final String JPROP_DEBUGUI = "jecf.debug.ui_validates";
	public static final String JPROP_DEBUGUI1 = "jecf.debug.ui_paints";
	public static final String JPROP_DEBUGIPS = "jecf.debug.ip_picker";
	public static final String JPROP_DEBUGRESOURCES = "jecf.debug.resources";
	public static final String JPROP_DEBUGBEANS = "jecf.debug.beans";
	
	static PrintWriter printer = null;
	
	public static boolean debug;
	public static boolean cassettes;
	public static boolean ui_validates;
	public static boolean ui_paints;
	public static boolean ip_picker;
	public static boolean resources;
	public static boolean beans;
	public static boolean database;
	
	/**
	 * Properties are read once, when the class loads. Changing them later has no effect until the
	 * class loads again.
	 */
	static 
	{
		String prop = JECF.getJecfProperty(JPROP_DEBUG);
		if(prop != null)
		{
			// Boolean.valueOf is true only for "true", ignoring case; any other value, including
			// an empty one, turns debugging off.
			debug = Boolean.valueOf(prop).booleanValue();
		}
		else
		{
			debug = false;
		}
		
		String output = JECF.getJecfProperty(JPROP_DEBUG_OUT);
		
		try
		{
			if(output != null)
			{
				// This truncates an existing file rather than appending to it. If the file cannot
				// be opened, output goes to System.out.
				FileOutputStream fout = new FileOutputStream(output);
				
				// Autoflush applies only to println, so text from the print methods may stay
				// buffered until the next println.
				printer = new PrintWriter(fout, true);
				if(printer == null)
					printer = new PrintWriter(System.out, true);
			}
			else
			{
				printer = new PrintWriter(System.out, true);
			}
		}
		catch(Exception e)
		{
			printer = new PrintWriter(System.out, true);
		}
		
		// Category flags are read only when jecf.debug is true. Otherwise every category stays
		// off, whatever its own property says.
		if(debug)
		{
			String subprop = JECF.getJecfProperty(JPROP_CASSETTES);
			if(subprop != null)
			{
				cassettes = subprop.equalsIgnoreCase("true");
			}
			else
			{
				cassettes = false;
			}
				
			subprop = JECF.getJecfProperty(JPROP_DEBUGUI);
			if(subprop != null)
			{
				ui_validates = subprop.equalsIgnoreCase("true");
			}
			else
			{
				ui_validates = false;
			}
			
			subprop = JECF.getJecfProperty(JPROP_DEBUGUI1);
			if(subprop != null)
			{
				ui_paints = subprop.equalsIgnoreCase("true");
			}
			else
			{
				ui_paints = false;
			}
		
			subprop = JECF.getJecfProperty(JPROP_DEBUGIPS);
			if(subprop != null)
			{
				ip_picker = subprop.equalsIgnoreCase("true");
			}
			else
			{
				ip_picker = false;
			}
			
			subprop = JECF.getJecfProperty(JPROP_DEBUGRESOURCES);
			if(subprop != null)
			{
				resources = subprop.equalsIgnoreCase("true");
			}
			else
			{
				resources = false;
			}
			
			subprop = JECF.getJecfProperty(JPROP_DEBUGDATABASE);
			if(subprop != null)
			{
				database = subprop.equalsIgnoreCase("true");
			}
			else
			{
				database = false;
			}
			
			subprop = JECF.getJecfProperty(JPROP_DEBUGBEANS);
			if(subprop != null)
			{
				beans = subprop.equalsIgnoreCase("true");
			}
			else
			{
				beans = false;
			}

		}
		else
		{
			cassettes = false;
			ui_validates = false;
			ui_paints = false;
			ip_picker = false;
			resources = false;
			beans = false;
			database = false;
		}
	} 

	/**
	* print debugging messeage with the CASSETTES: prefix.
  	*/
	public static void cas(String s)
	{
		// Each category method checks only its own flag. That flag can be true only if jecf.debug
		// was true at load time.
		if(cassettes)
			printer.println("|| CASSETTES DBG: "+s);
	}
	
	/**
	* print debugging messeage with the DATABASE: prefix.
	*/
	public static void db(String s)
	{
		if(database)
			printer.println("|| DATABASE DBG: "+s);
	}

	/**
	* print debugging messeage with the BEANS: prefix.
	*/
	public static void bns(String s)
	{
		if(beans)
			printer.println("|| BEANS DBG: "+s);
	}

	/**
	* print debugging messeage with the UI_VALIDATE: prefix.
	*/
	public static void uiv(String s)
	{
		if(ui_validates)
			printer.println("|| UI_VALIDATE DBG: "+s);
	}

	/**
	* print debugging messeage with the UI_PAINT: prefix.
	*/
	public static void uip(String s)
	{
		if(ui_paints)
			printer.println("|| UI_PAINT DBG: "+s);
	}

	/**
	* print debugging messeage with the IP_PICKER: prefix.
	*/
	public static void ips(String s)
	{
		if(ip_picker)
			printer.println("|| IP_PICKER DBG: "+s);
	}

	/**
	* print debugging messeage with the RESOURCES: prefix.
	*/
	public static void res(String s)
	{
		if(resources)
			printer.println("|| RESOURCES DBG: "+s);
	}

	/**
	 * print debugging messeage 
	 */
	public static void print(String s)
	{
		if(debug)
			printer.print("Debug:"+s);
	}

	//
	// print a debugging message followed by a line terminator
	// break out and send just the string to some configurable output
	// console or file. 
	//
	public static void println(String s)
	{
		// Unlike the other print methods, this adds no "Debug:" prefix.
		if(debug)
			printer.println(s);
	}
	
	//
	// print a debugging integer 
	//
	public static void print(int i)
	{
		if(debug)
			printer.print("Debug:"+i);
	}
	
	//
	// print a debugging integer followed by a line terminator
	// break out and send just the string to some configurable output
	// console or file. 
	//
	public static void println(int i)
	{
		if(debug)
			printer.println("Debug:"+i);
	}
	
	//
	// print a debugging float 
	//
	public static void print(float f)
	{
		if(debug)
			printer.print("Debug:"+f);
	}
	
	//
	// print a debugging float followed by a line terminator
	// break out and send just the string to some configurable output
	// console or file. 
	//
	public static void println(float f)
	{
		if(debug)
			printer.println("Debug:"+f);
	}
	
	//
	// print a debugging double 
	//
	public static void print(double f)
	{
		if(debug)
			printer.print("Debug:"+f);
	}
	
	//
	// print a debugging double followed by a line terminator
	// break out and send just the string to some configurable output
	// console or file. 
	//
	public static void println(double f)
	{
		if(debug)
			printer.println("Debug:"+f);
	}
	
	//
	// print the stack trace to the debug output, regardless of debug
	//
	public static void printStackTrace(Exception e)
	{
		// This prints even when debug is false.
		e.printStackTrace(printer);
	}
	
	//
	// print the exception message with a line terminator @ the end
	//
	public static void printMessage(Exception e)
	{
		if(debug)
			printer.println(e.getMessage());
	}
	
	//
	// put a debugging printLn conditionally based on a boolean.
	//
	public static void print(boolean b, String tstr, String fstr)
	{
		if(debug)
		{
			if(b)
			{
				printer.println("Debug:"+tstr);
			}
			else
			{
				printer.println("Debug:"+fstr);
			}
		}
	}
}
