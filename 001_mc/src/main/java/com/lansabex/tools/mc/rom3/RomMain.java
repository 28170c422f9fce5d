/*
 * Runs a ROM generator from the command line: it reads options with Apache Commons CLI, fills any
 * missing setting from a config file read by RomConfigHandler, checks the result, then drives
 * RomGenerator and optional netlist merging. Every setting lives in a static field that parse
 * writes and checkArgs and main read, so parse must run before either of them. main sets up
 * logging, calls parse, and then prints help, prints the version, or does a full run. A full run
 * generates the chosen views, merges base spice or gate-level netlists when given, and deletes the
 * temp directory unless debug is on.
 */
package com.lansabex.tools.mc.rom3;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.logger.LogAppender;
import com.lansabex.tools.mc.logger.LogError;
import com.lansabex.tools.mc.logger.LogLevel;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.rom3.handler.RomConfigHandler;
import com.lansabex.tools.mc.rom3.netlist.RomNetlists;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Holds no instance state: every member is static and the private constructor stops instantiation.
 */
public final class RomMain
{
	/** The version string of RomGenerator. This is initialized from the 
	 *  com.lansabex.tools.mc.rom3.version.properties file in static code snippet.
	 */
	private static String       version;
	
	/**
	 * Option names passed to Commons CLI; checkArgs also builds its error text from them, so
	 * renaming one changes both the accepted flag and the messages.
	 */
	private final static String VIEW_OPT                 = "v";
	private final static String WORD_OPT                 = "w";
	private final static String BIT_OPT                  = "b";
	private final static String MUX_OPT                  = "m";
	private final static String ROM_DESIGN_DATA_OPT      = "design_data";
	private final static String ROM_CODE_OPT             = "code";
	private final static String ROM_NAME_OPT             = "name";
	private final static String GDS2_FILE_OPT            = "gds";
	private final static String OUT_DIR_OPT              = "out_dir";
	private final static String ROM_CONFIG_OPT           = "cfg";
	private final static String ROM_NETLIST_CONFIG_OPT   = "ncf";
	private final static String SPICE_INTO_BASE_OPT      = "baseSpiceFile"; 
	private final static String GLN_INTO_BASE_OPT        = "baseGateLevelFile";
	private final static String CORE_CELLNAME_OPT        = "corename";
	private final static String DEBUG_OPT                = "debug";
	private final static String VERSION_OPT              = "version";
	public final static String  GDS2_EXTENSION           = ".gds2";
	private final static String LICENSE_SRC              = "ls";
	public final static String  HELP_OPT                 = "help";	
	
	/** The word number of ROM */
	private static int          word;
	/** The bit length of ROM */
	private static int          bit;
	/** The mux of ROM */
	private static int          mux;
	/** The rom design data */
	private static String       romDesignData;
	/** The rom bitmap */
	private static String       logicalBitmap;
	/** The output rom gds2 file */
	private static String       romName;
	/** The netlist ROM config file */
	private static String       ncf;
	/** The convert rule file */
	private static String       crf;
	/** The base spice netlist file which will be merged with data portion 
	 *  and output a complete file 
	 */
	private static String       baseSpiceFile;
	/** The base gate-level netlist file which will be merged with data portion 
	 *  and output a complete file 
	 */
	private static String       baseGateLevelFile;
	/** The core cell name */
	private static String       corename;
	
	/** The gds file of all mapped leaf cells */
	private static String       gds2File;
	/** The out directory */
	private static String       outDir;
	/** The flag indicate debug mode */
	private static boolean      debug;
	/** The flag indicate print help info */
	private static boolean      help;
	/** The flag indicate displays version's Rom library */
	private static boolean      printVersion;
	/** The license source */
	private static String       ls;
	/** The list of view which Rom program generated */
	private static List<String> views;
	    
	/**
	 * Filled only inside parse and read again by printHelp, so help lists the options only because
	 * main calls parse before printHelp.
	 */
	private static Options      options;
	
	/**
	 * A zero in word, bit or mux means "not given", and checkArgs reports it as a missing option;
	 * outDir keeps "./" when neither the option nor the config sets it.
	 */
	static
	{
		word         = 0;
		bit          = 0;
		mux          = 0;
	
		outDir       = "./";
		debug        = false;
		help         = false;
		printVersion = false;
		
		ls           = "";
		
		// Starts empty so checkArgs can report a missing -v; parse swaps it for the fixed-size
		// list made by Arrays.asList.
		views         = new ArrayList<String>();
		options       = new Options();
	}
	
	/**
	 * Loads version.properties from this class's package on the classpath; a load failure or a
	 * missing "version" key fails class initialization, so the program cannot start without it.
	 */
	static
	{
		Properties prop = new Properties();
		InputStream is = RomMain.class.getResourceAsStream("version.properties");
		try
		{
			prop.load(is);
		}
		catch (IOException e) 
		{
			// A static initializer cannot throw checked exceptions, so the IOException is wrapped
			// in an unchecked one.
			throw new java.lang.IllegalStateException("Load the version.properties" + 
					                              e.getMessage());
		}

		version = prop.getProperty("version");
		if (version == null)
		{
			throw new java.lang.IllegalStateException("Could not find the version");
		}
	}
	
	/**
	 * A helper method to return the version string of RomGenerator. 
	 * @return the version string of RomGenerator. 
	 */
	public static String version()
	{
		return version;
	}
	
	/**
	 * Registers all options, then takes each setting from the command line first and the config
	 * file second. Only values that come from the command line are appended to the returned cmd,
	 * so config-supplied values never show up in the logged command. A ParseException is printed
	 * and the partly built cmd is still returned, so main goes on with whatever fields were set.
	 * Other exceptions, such as an unreadable config file or a bad integer, escape to main.
	 */
	private static String parse(String[] args) throws Exception
	{
		CommandLineParser parser = new PosixParser();
		
		options.addOption(VIEW_OPT, true, 
				                       "view (gds/netlist) which Rom program generate");
		options.addOption(WORD_OPT, true, "the value of word");
		options.addOption(BIT_OPT,  true, "the value of bit");
		options.addOption(MUX_OPT,  true, "the value of mux");
		
		options.addOption(ROM_DESIGN_DATA_OPT, true, "the rom design data file");
		options.addOption(GDS2_FILE_OPT, true, "the gds file of all mapped leaf cells");
		options.addOption(OUT_DIR_OPT, true, "the output directory");
		options.addOption(ROM_CONFIG_OPT, true, "the configuration file. It " +
				"contains arguments provided for Rom program. It can consist " +
				"of keys: \"word\", \"bit\", \"mux\", \"rom_design_data\", " +
				"\"rom_input_gds_file\", \"rom_code_file\", \"rom_name\", " +
				"\"rom_netlist_config_file\", \"rom_out_dir\"");
		options.addOption(ROM_CODE_OPT, true, "the rom code file. It contains " +
				"logical bitmap.");
		options.addOption(ROM_NAME_OPT, true, "the output rom gds name");
		
		// debug mode 
		options.addOption(new Option(DEBUG_OPT, "the debug mode"));
		// These flag options take no argument; hasOption alone sets the matching boolean.
		options.addOption(new Option(VERSION_OPT, "output version information and exit"));
		options.addOption(LICENSE_SRC, true, "the license source");
		
		// netlist features
		options.addOption(ROM_NETLIST_CONFIG_OPT, true, "the spice netlist config " +
				"must be indicated if view spice is used");
		options.addOption("crf", true, "the convert rule file always must be indicated");
		options.addOption(SPICE_INTO_BASE_OPT, true, "Specifies the base of spice netlist file");
		options.addOption(GLN_INTO_BASE_OPT, true, "Specifies the base of gate-level netlist file");
		options.addOption(CORE_CELLNAME_OPT, true, "Specifies core cellname");
		
		// help
		options.addOption(new Option(HELP_OPT, "print this help message"));

		// if no arguments specified
		if (args.length == 0)
		{
			// Returns before any parsing; main tests args.length itself, so a null cmd is never
			// logged.
			return null;
		}
		
		String cmd = "RomMain";
			
		try
		{
			// parse the command line arguments
			CommandLine line = parser.parse(options, args);

			// Created even when -cfg is absent, because the fallback lookups below run against it
			// whether or not a file was loaded.
			RomConfigHandler rCfg = new RomConfigHandler();
			if (line.hasOption(ROM_CONFIG_OPT)) 
			{
				String romConfigFile = line.getOptionValue(ROM_CONFIG_OPT);
				// A missing file raises FileNotFoundException, which is not a ParseException, so
				// it passes this catch and ends main.
				rCfg.load(new FileInputStream(romConfigFile));
				cmd += printArg(ROM_CONFIG_OPT, romConfigFile); 
			}
			
			// rom design data
			if (line.hasOption(ROM_DESIGN_DATA_OPT)) 
			{
				romDesignData = line.getOptionValue(ROM_DESIGN_DATA_OPT);
				cmd += printArg(ROM_DESIGN_DATA_OPT, romDesignData);
			} 
			else 
			{
				romDesignData = rCfg.getProperty("rom_design_data");
			}
			
			// gds2 file
			if (line.hasOption(GDS2_FILE_OPT)) 
			{
				gds2File = line.getOptionValue(GDS2_FILE_OPT);
				cmd += printArg(GDS2_FILE_OPT, gds2File);
			} 
			else 
			{
				gds2File = rCfg.getProperty("rom_input_gds_file");
			}
			
			// output directory
			if (line.hasOption(OUT_DIR_OPT)) 
			{
				outDir = line.getOptionValue(OUT_DIR_OPT);
				cmd += printArg(OUT_DIR_OPT, outDir);
			} 
			else 
			{
				// keep the default directory if the config does not define one
				String cfgOutDir = rCfg.getProperty("rom_out_dir");
				// Unlike the other string settings, outDir keeps its default when the config has
				// no value.
				if (cfgOutDir != null)
				{
					outDir = cfgOutDir;
				}
			}
	
			// word
			if (line.hasOption(WORD_OPT)) 
			{
				// Example: "-w 512" sets word to 512 and appends " -w 512"; with no -w and no
				// "word" key, getNonNegativeInteger returns 0 and checkArgs later reports -w as
				// required.
				word = getNonNegativeInteger(line.getOptionValue(WORD_OPT), WORD_OPT);			
				cmd += printArg(WORD_OPT, line.getOptionValue(WORD_OPT));	
			} 
			else 
			{
				word = getNonNegativeInteger(rCfg.getProperty("word"), "word");
			}
			
			// bit
			if (line.hasOption(BIT_OPT)) 
			{
				bit = getNonNegativeInteger(line.getOptionValue(BIT_OPT), BIT_OPT);
				cmd += printArg(BIT_OPT, line.getOptionValue(BIT_OPT));
			} 
			else 
			{
				bit = getNonNegativeInteger(rCfg.getProperty("bit"), "bit");
			}
			
			// mux
			if (line.hasOption(MUX_OPT)) 
			{
				mux = getNonNegativeInteger(line.getOptionValue(MUX_OPT), MUX_OPT);
				cmd += printArg(MUX_OPT, line.getOptionValue(MUX_OPT));
			} 
			else 
			{
				mux = getNonNegativeInteger(rCfg.getProperty("mux"), "mux");
			}	
			
			// rom code file
			if (line.hasOption(ROM_CODE_OPT)) 
			{
				logicalBitmap = line.getOptionValue(ROM_CODE_OPT);
				cmd += printArg(ROM_CODE_OPT, logicalBitmap);
				
			} 
			else 
			{
				logicalBitmap = rCfg.getProperty("rom_code_file");
			}
			
			// rom name
			if (line.hasOption(ROM_NAME_OPT)) 
			{
				romName = line.getOptionValue(ROM_NAME_OPT);
				cmd += printArg(ROM_NAME_OPT, romName);
			} 
			else 
			{
				romName = rCfg.getProperty("rom_name");
			}
			
			// debug
			if (line.hasOption(DEBUG_OPT)) 
			{
				// Flags are echoed with no value, e.g. " -debug".
				cmd += printArg(DEBUG_OPT, null);
				debug = true;
			} 
			
			// version
			if (line.hasOption(VERSION_OPT)) 
			{
				cmd +=  printArg(VERSION_OPT, null);
				printVersion = true;
			}
			
			// license server and feature
			if (line.hasOption(LICENSE_SRC)) 
			{
				ls = line.getOptionValue(LICENSE_SRC);
				cmd += printArg(LICENSE_SRC, ls);
			}
			
			// help
			if (line.hasOption(HELP_OPT)) 
			{
				cmd += printArg(HELP_OPT, null);
				help = true;
			}
			
			// view
			if (line.hasOption(VIEW_OPT)) 
			{
				// Example: "-v gds -v spice" gives [gds, spice] and appends " -v gds -v spice";
				// the list is only read after this, so its fixed size does no harm.
				views = Arrays.asList(line.getOptionValues(VIEW_OPT));
				for (int i = 0; i < views.size(); i++)
				{
					cmd += printArg(VIEW_OPT, views.get(i));
				}
			}
		
			// netlist feature
			if (line.hasOption(ROM_NETLIST_CONFIG_OPT)) 
			{
				ncf = line.getOptionValue(ROM_NETLIST_CONFIG_OPT);
				cmd += printArg(ROM_NETLIST_CONFIG_OPT, ncf);
			} 
			else 
			{
				ncf = rCfg.getProperty("rom_netlist_config_file");
			}
	
			// crf has no config fallback; if omitted it stays null and is handed to
			// setConvertRuleFile as null.
			if (line.hasOption("crf")) 
			{
				crf = line.getOptionValue("crf");
				cmd += printArg("crf", crf);
			}
	
			if (line.hasOption(SPICE_INTO_BASE_OPT))
			{
				baseSpiceFile = line.getOptionValue(SPICE_INTO_BASE_OPT);
				cmd += printArg(SPICE_INTO_BASE_OPT, baseSpiceFile);
			}
			else
			{
				// Only the spice base file falls back to the config; the gate-level base file and
				// the core name come from the command line alone.
				baseSpiceFile = rCfg.getProperty("base_spice_netlist_file");
			}
	
			if (line.hasOption(GLN_INTO_BASE_OPT))
			{
				baseGateLevelFile = line.getOptionValue(GLN_INTO_BASE_OPT);
				cmd += printArg(GLN_INTO_BASE_OPT, baseGateLevelFile);
			}
	
			if (line.hasOption(CORE_CELLNAME_OPT))
			{
				corename = line.getOptionValue(CORE_CELLNAME_OPT);
				cmd += printArg(CORE_CELLNAME_OPT, corename);
			}
		}
		catch(ParseException exp)
		{
			System.out.println(exp.getMessage());
		}
		
		return cmd;
	}
	
	/**
	 * Turns null into 0, so an absent value looks the same as "0". The throw for a negative number
	 * sits inside the try, so the catch takes it and rethrows the same message, as it does for a
	 * parse failure. Examples: "3" gives 3, "-8" throws, "abc" throws.
	 */
	private static int getNonNegativeInteger(String strInteger, String option)
			throws Exception
	{
		int i = -1;
		
		if (strInteger == null)
			return 0;
		
		try 
		{
			i = Integer.valueOf(strInteger);
			if (i < 0)
			{
				throw new Exception("The value of \"" + option + 
						                 "\" option must be non-negative integer");
			}
		}
		catch(Exception e)
		{
			throw new Exception("The value of \"" + option + 
					                 "\" option must be non-negative integer");
		}
			
		return i;
	}
	
	private RomMain()
	{
	}
	
	/** 
	 * A helper method to print arg
	 * @return argument string
	 */
	private static String printArg(String option,String arg)
	{
		// Example: ("w", "512") gives " -w 512" and ("debug", null) gives " -debug"; the leading
		// space lets results be appended straight onto cmd.
		if (arg != null) {
			return " -" + option + " " + arg;
		}
		else {
			return " -" + option;
		}
	}
	
	/**
	 * Tests every condition instead of stopping at the first, so one run logs all problems, and
	 * returns true only when none failed. Because zero means missing, "-w 0" is reported as a
	 * required option.
	 */
	private static boolean checkArgs()
	{
		boolean isError = false;
		
		// check word, bit, mux, input files
		if (word == 0)
		{
			Logger.logger.error("The -" + WORD_OPT + " option is required");
			isError = true;
		}
			
		if (bit == 0)
		{
			Logger.logger.error("The -" + BIT_OPT + " option is required");
			isError = true;
		}
		
		if (mux == 0)
		{
			Logger.logger.error("The -" + MUX_OPT + " option is required");
			isError = true;
		}
			
		if (romDesignData == null)
		{
			Logger.logger.error("The -" + ROM_DESIGN_DATA_OPT + " option is required");
			isError = true;
		}
		
		if (logicalBitmap == null)
		{
			Logger.logger.error("The -" + ROM_CODE_OPT + " option is required");
			isError = true;
		}
		
		if (romName == null)
		{
			Logger.logger.error("The -" + ROM_NAME_OPT + " option is required");
			isError = true;
		}
		
		// An empty list and a list naming none of the three known views are reported separately;
		// an empty list skips the second test.
		if (views.size() == 0)
		{
			Logger.logger.error("The -" + VIEW_OPT + " option is required");
			isError = true;
		}
		else if (!views.contains("gds") && !views.contains("spice") && !views.contains("gln"))
		{
			Logger.logger.error("At least one of three views {gds, spice, gln} must be input");
			isError = true;
		}
		
		// Each view value must be one of gds, spice or gln. Example: [gds, foo] passes the check
		// above, but foo is logged here as invalid.
		for (int i = 0; i < views.size(); i++)
		{
			if (!views.get(i).equals("gds") && !views.get(i).equals("spice") && !views.get(i).equals("gln"))
			{
				Logger.logger.error("The " + views.get(i) + " argument is invalid");
				isError = true;
			}
		}
			
		return !isError; 
	}
	
	/**
	 * Prints the version with OS and JVM details from system properties before a run.
	 */
	private static void printHeader()
	{
		System.out.println("*************************************************");
		System.out.println("Rom program version: " + version());
		System.out.println("Running on " + System.getProperty("os.name") + " " + 
				System.getProperty("os.arch") + " " + System.getProperty("os.version"));
		System.out.println(System.getProperty("java.runtime.name"));
		System.out.println("Java Runtime Environment version: " + System.getProperty("java.version"));
		System.out.println("*************************************************");
	}

	private static void printFooter(long totalTime)
	{
		System.out.println("*************************************************");
		System.out.println("Process complete");
		System.out.println("Process time: " + totalTime + " (ms)");
		System.out.println("*************************************************");
	}
	
	/**
	 * Logging is set up before parse and checkArgs because checkArgs and the run report through
	 * Logger. Each early exit is a plain return with no exit status, while exceptions from parse
	 * or generation escape to the JVM.
	 */
	public static void main(String[] args) throws Exception
	{
		String cmd;
		long startTime = System.currentTimeMillis();
		
		// The log4j config path comes from a -D system property; without it, the error goes
		// through LogError because Logger is not set up yet.
		String log4jFile = System.getProperty("log4j.properties.file");
		if (log4jFile == null) 
		{
			// Not found the log4j's configuration files
			LogError.error("Could not initial log. No log4j file properties " +
					        "specified. Use -Dlog4j.properties.file=< file>");
			return;
		}
		
		try 
		{ 
			Logger.setLog4jProperties(log4jFile);
		} 
		catch (FileNotFoundException e)
		{ 
			LogError.error("Could not initial log. " + e.getMessage());
			return;
		}
		
		// set default log level and log appender
		Logger.setLogLevel(LogLevel.INFO);
		Logger.setPrimaryLogAppender(LogAppender.CONSOLE);
		
		InputStreamFactory.initInstance(false);
		
		cmd = parse(args);
		
		// Help wins over version, and version wins over validation, so "-help -version" prints
		// only help and "-version" needs no word, bit or mux.
		if (args.length == 0 || help)
		{
			printHelp();
			return;

		}
		else if (printVersion)
		{
			System.out.println("Version: " + version());
			return;
		}
		else if (!checkArgs())
		{
			return;
		}
		
		printHeader();
		Logger.logger.info("Run command: " + cmd + "\n");
		
		Logger.logger.info("Start ROM program ...");
		String tempDir = outDir + "/temp";
		RomGenerator r = new RomGenerator(word, bit, mux, logicalBitmap, 
				                          romName, outDir, tempDir);
		
		// All config files and views are set on the generator before generate runs.
		r.setLayoutRomConfigFile(romDesignData, gds2File);
		r.setNetlistRomConfigFile(ncf, romName);
		r.setConvertRuleFile(crf);
		
		if (views.contains("gds"))
			r.setGdsView();
		
		if (views.contains("spice"))
			r.setSpiceView();
		
		if (views.contains("gln"))	
			r.setGateLevelNetlistView();
		
		r.generate();
		
		// merge spice netlist
		if (baseSpiceFile != null)
		{
			// Example: outDir "out", romName "R1" and base "/a/b/top.sp" give "out/R1_top.sp". The
			// merge reads the generator's spice output, so it must follow generate; corename is
			// null unless -corename was given.
			String outputSpiceFile = outDir + "/" + romName + "_" + new File(baseSpiceFile).getName();
			RomNetlists.mergeSpiceRomCode(baseSpiceFile, corename,
					                      r.getSpiceOutputFileName(), outputSpiceFile);			
		}
		
		// merge gate-level netlist
		if (baseGateLevelFile != null)
		{
			// Named the same way as the spice output, from the gate-level base file's name, and it
			// reads the generator's gate-level output.
			String outputGLNFile = outDir + "/" + romName + "_" + new File(baseGateLevelFile).getName();
			RomNetlists.mergeGLNRomCode(baseGateLevelFile, corename,
					                    r.getGlnOutputFileName(),
					                    outputGLNFile);			
		}
		
		if (!debug) 
		{
			// Reached only when generation and both merges finish without throwing; debug mode
			// keeps the temp files for inspection.
			FileUtils.rm(tempDir);
		}
			
		System.out.println();
		// startTime is taken on entry to main, so the reported time also covers logging setup and
		// parsing.
		printFooter(System.currentTimeMillis() - startTime);	
	}
	
	/**
	 * Relies on options already filled by parse. The note lists the settings checkArgs requires,
	 * and says views can only be given as options.
	 */
	private static void printHelp()
	{
		HelpFormatter helpFmter = new HelpFormatter();
		// The final true makes HelpFormatter print an automatic usage line built from options.
		helpFmter.printHelp("/data/release/mc/bin/rom/rom.csh", 
		                    options, true);
		System.out.println("NOTE: To run ROM program, follow information " +
				           "must be provided (by providing option \n" +
				           "or defining in configuration file)\n" + 
				           "\tvalue of word\n" + 
				           "\tvalue of bit\n" +
				           "\tvalue of mux\n" +
				           "\trom code file\n" + 
				           "\trom design data file\n" +
				           "\tall cell gds file\n" +
				           "\trom name\n" +
				           "\tview (gds/netlist) (only providing option form) \n");
	}
}
