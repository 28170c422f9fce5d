/*
 * Starts the memory compiler from the command line. It first sets up logging, then loads the help
 * text and the compiler properties file, each named by a system property. Next it parses the
 * arguments with SimpleCLIParser and looks up the chosen compiler name as a property key to find
 * its base directory. Finally it hands the remaining arguments to Main. Any failure is logged and
 * ends main with a plain return, and the help text must be loaded before printHelp can show it.
 */
package com.lansabex.tools.mc.main;

import com.lansabex.tools.mc.logger.LogAppender;
import com.lansabex.tools.mc.logger.LogError;
import com.lansabex.tools.mc.logger.LogLevel;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.util.ExtendedProperties;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class MainCmd {
	private static String helpContent;
	/**
	 * Set from release.date in the compiler file, and null when that key is absent.
	 */
	public static Date releaseDate;

	static {
		// Runs once at class load and changes the default locale for the whole JVM, so the
		// SimpleDateFormat in parseReleaseDate reads month and day names in English.
		Locale.setDefault(Locale.US);
	}

	public static void main(String[] args) {
		String log4jFile = System.getProperty("log4j.properties.file");
		// The logger is not ready yet, so this failure goes through LogError instead.
		if (log4jFile == null) {
			LogError.error("Could not initial log. No log4j file properties specified. Use -Dlog4j.properties.file=< file>");
			return;
		}

		try {
			Logger.setLog4jProperties(log4jFile);
		} catch (FileNotFoundException e) {
			LogError.error("Could not initial log. " + e.getMessage());
			return;
		}

		// Sets INFO on the console as the default; a -debug flag later switches to DEBUG.
		Logger.setLogLevel(LogLevel.INFO);
		Logger.setPrimaryLogAppender(LogAppender.CONSOLE);

		Logger logger = Logger.getLogger();

		String helpFile = System.getProperty("compiler.help.file");
		if (helpFile == null) {
			logger.fatal("No help file is specified");
			return;
		}

		try {
			helpContent = FileUtils.getFileContent(new File(helpFile));
		} catch (IOException e) {
			logger.fatal("Load help file encountered error " + e.getMessage());
			return;
		}

		String compilerFile = System.getProperty("compiler.properties.file");
		if (compilerFile == null) {
			logger.fatal("No compiler file properties specified. Use -Dcompiler.properties.file=< file>");
			return;
		}

		Properties prop = new ExtendedProperties();

		try {
			prop.load(new FileInputStream(compilerFile));

			releaseDate = parseReleaseDate(prop);

			// A mc.root.path system property replaces any value read from the compiler file.
			String rootPath = System.getProperty("mc.root.path");
			if (rootPath != null) {
				prop.setProperty("mc.root.path", rootPath);
			}
		} catch (IOException e) {
			logger.fatal("Load compiler file encountered error." + e.getMessage());
			return;
		} catch (ParseException e) {
			logger.fatal("Load compiler file encountered error. " + e.getMessage());
			return;
		}

		String compilerOptionName = prop.getProperty("compiler.option.name", "compiler");
		if (compilerOptionName == null) {
			logger.fatal("No such key compiler.option.name defined in " + compilerFile);
			return;
		}

		boolean helpOption = false;
		SimpleCLIParser cmdLine = null;
		try {
			cmdLine = new SimpleCLIParser(compilerOptionName, args);
			cmdLine.parse();
		} catch (CLIException e) {
			logger.error(e.getMessage());
			return;
		}

		// Flags are stored with null values, so a present -debug always reaches the DEBUG switch.
		if (cmdLine.hasOption("debug")) {
			String[] debug = cmdLine.getOptionValues("debug");
			if (debug == null) {
				Logger.setLogLevel(LogLevel.DEBUG);
				Logger.setPrimaryLogAppender(LogAppender.CONSOLE);
			}
		}

		// -version prints both versions and exits before the compiler and license options are
		// checked.
		if (cmdLine.hasOption("version")) {
			String[] version = cmdLine.getOptionValues("version");
			if (version == null) {
				String versionPackage = prop.getProperty("version.package");
				if (versionPackage == null) {
					logger.error("No such key version.package defined in " + compilerFile);
					return;
				}
				System.out.println("Memory Compiler Program version " + Main.getVersion());
				System.out.println("Compiler database version " + versionPackage);

				return;
			}
		}

		// -help sets helpOption. That prints help when no compiler option is given, and it also
		// waives the -license requirement.
		if (cmdLine.hasOption("help")) {
			String[] help = cmdLine.getOptionValues("help");
			if (help == null) {
				helpOption = true;
			} else {
				if (help.length > 1) {
					logger.error("Too many help option");
					printHelp();
					return;
				}
			}
		}

		if (!cmdLine.hasOption(compilerOptionName)) {
			if (helpOption) {
				printHelp();
				return;
			}

			logger.error(String.format("Missing compiler option"));
			printHelp();
			return;
		}

		// A value option that is present always has at least one value, and repeats add more, so
		// exactly one is required here.
		String[] compiler = cmdLine.getOptionValues(compilerOptionName);
		if (compiler == null) {
			logger.error(String.format("Missing compiler option value"));
			printHelp();
			return;
		}

		if (compiler.length > 1) {
			logger.error(String.format("Too many %s option", compilerOptionName));
			printHelp();
			return;
		}

		String compilerName = compiler[0];
		// The compiler value is itself a property key: "-compiler abc" with the default option
		// name looks up key "abc" to get the base directory.
		String baseDir = prop.getProperty(compilerName);
		if (baseDir == null) {
			logger.debug("No compiler dir defined in " + compilerFile);
			logger.info("No such compiler found \"" + compilerName + "\"");
			printHelp();
			return;
		} else {
			try {
				baseDir = FileUtils.normalize(baseDir);
			} catch (IOException e) {
				logger.error(e.getMessage());
				return;
			}
		}

		String licenseServer = null;
		// With -help and a compiler but no -license, licenseServer stays null.
		if (cmdLine.hasOption("license")) {
			String[] license = cmdLine.getOptionValues("license");
			if (license == null) {
				logger.error("Missing value for option -license");
				printHelp();
				return;
			}

			// Repeated -license values are passed together to StringUtils.join with "&".
			licenseServer = StringUtils.join("&", license);
		} else {
			if (!helpOption) {
				logger.error("Missing option -license");
				printHelp();
				return;
			}
		}

		// For example, ["-license","s1","-compiler","abc","-x"] becomes ["-x"]. List.remove then
		// drops only the first "-debug".
		List<String> rmArgs = Arrays.asList("-license", "-" + compilerOptionName);
		List<String> listArg = new ArrayList<String>(Arrays.asList(args));
		removeArgs(rmArgs, listArg);
		listArg.remove("-debug");

		String eMCLiteStr = prop.getProperty("emc.lite");
		// Only the exact value "on" enables it; a missing key or any other text leaves it off.
		boolean isEMCLite = "on".equals(eMCLiteStr);

		String compilerGeneratorFile = prop.getProperty("compiler.generator.file", "generator.ftl");

		Main main = new Main(baseDir, licenseServer, compilerGeneratorFile, listArg.toArray(new String[0]), false, isEMCLite);
		main.execute();
	}

	/**
	 * The release date of a compiler file (release.date in the format
	 * release.date.format), null if it has none.
	 */
	static Date parseReleaseDate(Properties prop) throws ParseException {
		String rd = prop.getProperty("release.date");
		String dfs = prop.getProperty("release.date.format");
		if (rd == null) {
			return null;
		}
		// The format is required only when a date is present.
		if (dfs == null) {
			throw new ParseException("Please add the key release.date.format=<date-format> into the file.", 0);
		}

		SimpleDateFormat fm = new SimpleDateFormat(dfs);
		return fm.parse(rd);
	}

	/**
	 * Removes each option in rmArgs together with the value that follows it.
	 */
	private static void removeArgs(List<String> rmArgs, List<String> args) {
		// Removing through the iterator keeps the walk valid while the list shrinks.
		Iterator<String> itr = args.iterator();

		while (itr.hasNext()) {
			String option = itr.next();
			if (rmArgs.contains(option)) {
				itr.remove();

				// An option that is the last element is removed alone.
				if (itr.hasNext()) {
					itr.next();
					itr.remove();
				}
			}
		}
	}

	private static void printHelp() {
		System.out.println(helpContent);
	}

	/**
	 * Recognises -debug, -version and -help as flags, plus -license and the compiler option as
	 * value options. Results are stored in optionValues for hasOption and getOptionValues to
	 * query.
	 */
	private static class SimpleCLIParser {
		String[] args;
		/**
		 * Keyed by the option with its dash. The value holds the option's values in order, or null
		 * for a flag.
		 */
		Map<String, List<String>> optionValues = new HashMap<String, List<String>>();
		// option name -> whether the option takes a value
		Map<String, Boolean> options = new HashMap<String, Boolean>();

		SimpleCLIParser(String compilerOptionName, String[] args) {
			options.put("-debug", false);
			options.put("-version", false);
			options.put("-help", false);
			options.put("-license", true);
			options.put("-" + compilerOptionName, true);

			this.args = args;
		}

		void parse() throws CLIException {

			// Unrecognised arguments are skipped, so they stay in the list that is later passed to
			// Main.
			for (int i = 0; i < args.length; i++) {
				String option = args[i];

				Boolean b = options.get(option);

				if (b != null) {
					if (b) {
						if (i + 1 >= args.length) {
							throw new CLIException("Require value for " + option);
						}

						String value = args[i + 1];
						// A value may not start with "-", so "-license -debug" throws instead of
						// taking "-debug" as the license.
						if (value.startsWith("-")) {
							throw new CLIException("Require value for " + option);
						}

						// Skips the consumed value so it is not read as an option.
						i++;

						List<String> l = optionValues.get(option);
						if (l == null) {
							l = new ArrayList<String>();
							l.add(value);
							optionValues.put(option, l);
						} else {
							l.add(value);
						}
					} else {
						// A flag followed by an argument with no "-" anywhere in it throws:
						// "-debug foo" fails, while "-debug -help" and a trailing flag pass.
						if (i + 1 < args.length) {
							String value = args[i + 1];
							if (!value.contains("-")) {
								throw new CLIException("The " + option + " option has no value.");
							}
						}
						optionValues.put(option, null);
					}
				}
			}
		}

		public boolean hasOption(String option) {
			// Callers pass names without the dash.
			return optionValues.containsKey("-" + option);
		}

		public String[] getOptionValues(String option) {
			List<String> l = optionValues.get("-" + option);
			// Returns null both for flags and for absent options; for value options, each call
			// returns a fresh array.
			if (l != null)
				return l.toArray(new String[0]);

			return null;
		}
	}

	/**
	 * Checked exception from parse; main logs its message and stops.
	 */
	private static class CLIException extends Exception {
		private static final long serialVersionUID = 1L;

		public CLIException(String msg) {
			super(msg);
		}

	}
}
