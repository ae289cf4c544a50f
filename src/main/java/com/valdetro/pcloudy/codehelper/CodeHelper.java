/*
 * Builds ready-to-run Java test code from text templates stored next to this class, and turns Java
 * text into colour-highlighted HTML. Each generator method loads its template through read2End and
 * replaces the %...% placeholders with the endpoint, the credentials, the session length in
 * minutes and one registration line per device. The native generators also fill an app step,
 * either an upload call or, when a PDriveFileDTO is given, a call that selects that existing file.
 * convertJavaCodeToHtml escapes and reformats the text, then runs colouring passes through
 * surroundWithColor in a fixed order. The class has no fields, so calls share no state.
 */
package com.valdetro.pcloudy.codehelper;

import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.dto.file.PDriveFileDTO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeHelper {
	/**
	 * Without a file DTO the app step becomes an upload call. The inserted lines use authToken,
	 * appPath, pCloudyCONNECTOR and File but declare none of them, so the surrounding template
	 * text has to provide them.
	 */
	public String getConnectionCodeForAndroidNative(URL cloudApiEndpoint, String userName, String apiKey,
			Integer durationInSeconds, List<MobileDevice> selectedDevices) throws IOException 
	{
		String filename = "MultipleAndroidNative.txt";
		
		// A relative name resolves next to this class, in com/valdetro/pcloudy/codehelper. A missing
		// resource yields null, and the reader constructor then throws NullPointerException.
		InputStream in = getClass().getResourceAsStream(filename);
		// No charset is given, so the template bytes are decoded with the platform default
		// charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String rawCode = read2End(reader);
		
		// Replace other things
		rawCode = rawCode.replace("%cloudApiEndpoint%", cloudApiEndpoint.toString());
		rawCode = rawCode.replace("%userName%", userName);
		rawCode = rawCode.replace("%apiKey%", apiKey);
		// Integer division truncates, so 150 seconds gives "2" and 59 seconds gives "0". A null
		// durationInSeconds throws NullPointerException on unboxing.
		rawCode = rawCode.replace("%durationInMinutes%", "" + durationInSeconds/60);
		
		// Replace the selected devices placeholder
		String selectedDevicesCode = "";
		// Each device adds a newline, two tabs and one add call, with id left unquoted and the
		// other fields quoted exactly as stored. An empty list removes the placeholder.
		for(MobileDevice d: selectedDevices)
		{
			selectedDevicesCode += "\n\t\tselectedDevices.add(MobileDevice.getNew(\""+d.full_name+"\", "+d.id+", \""+d.model+"\", \""+d.display_name+"\", \""+d.platform+"\", \""+ d.version+"\", \""+d.manufacturer+"\"));";
		}
		// String.replace substitutes every occurrence of the placeholder, not just the first.
		rawCode = rawCode.replace("%PopulateTheSelectedDevicesHere%", selectedDevicesCode);
		
		String appUploadCode = "// Upload apk in pCloudy\n"
				+ "\t\tPDriveFileDTO pDriveFile = pCloudyCONNECTOR.uploadApp(authToken, new File(appPath));\n"
				+ "\t\tSystem.out.println(\"Apk file uploaded successfully\")"+";";
		
		// The app step is filled after the device list, so device field text is never scanned for
		// this placeholder.
		rawCode = rawCode.replace("%SelectExisting_OR_UploadNew__pDriveFileDto%", appUploadCode);

		return rawCode;
	}
	
	
	/**
	 * Emits a select call that quotes appDto.file instead of uploading. A null appDto throws
	 * NullPointerException before any app text is built.
	 */
	public String getConnectionCodeForAndroidNative(URL cloudApiEndpoint, String userName, String apiKey,
			Integer durationInSeconds, List<MobileDevice> selectedDevices, PDriveFileDTO appDto) throws IOException 
	{
		String filename = "MultipleAndroidNative.txt";
		
		InputStream in = getClass().getResourceAsStream(filename);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String rawCode = read2End(reader);
		
		// Replace other things
		rawCode = rawCode.replace("%cloudApiEndpoint%", cloudApiEndpoint.toString());
		rawCode = rawCode.replace("%userName%", userName);
		rawCode = rawCode.replace("%apiKey%", apiKey);
		rawCode = rawCode.replace("%durationInMinutes%", "" + durationInSeconds/60);
		
		// Replace the selected devices placeholder
		String selectedDevicesCode = "";
		for(MobileDevice d: selectedDevices)
		{
			selectedDevicesCode += "\n\t\tselectedDevices.add(MobileDevice.getNew(\""+d.full_name+"\", "+d.id+", \""+d.model+"\", \""+d.display_name+"\", \""+d.platform+"\", \""+ d.version+"\", \""+d.manufacturer+"\"));";
		}
		rawCode = rawCode.replace("%PopulateTheSelectedDevicesHere%", selectedDevicesCode);
		
		String appSelectCode = "// Select apk in pCloudy Cloud Drive\n"
				+ "\t\tPDriveFileDTO pDriveFile = PDriveFileDTO.getNew(\""+appDto.file+"\");\n"
				+ "\t\tSystem.out.println(\"Apk file selected from CloudDrive\")"+";";
		
		rawCode = rawCode.replace("%SelectExisting_OR_UploadNew__pDriveFileDto%", appSelectCode);

		return rawCode;
	}
	
	/**
	 * Same steps as the Android upload variant, but with the iOS template and IPA wording.
	 */
	public String getConnectionCodeForIOSNative(URL cloudApiEndpoint, String userName, String apiKey,
			Integer durationInSeconds, List<MobileDevice> selectedDevices) throws IOException 
	{
		String filename = "MultipleIOSNative.txt";
		
		InputStream in = getClass().getResourceAsStream(filename);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String rawCode = read2End(reader);
		
		// Replace other things
		rawCode = rawCode.replace("%cloudApiEndpoint%", cloudApiEndpoint.toString());
		rawCode = rawCode.replace("%userName%", userName);
		rawCode = rawCode.replace("%apiKey%", apiKey);
		rawCode = rawCode.replace("%durationInMinutes%", "" + durationInSeconds/60);
		
		// Replace the selected devices placeholder
		String selectedDevicesCode = "";
		for(MobileDevice d: selectedDevices)
		{
			selectedDevicesCode += "\n\t\tselectedDevices.add(MobileDevice.getNew(\""+d.full_name+"\", "+d.id+", \""+d.model+"\", \""+d.display_name+"\", \""+d.platform+"\", \""+ d.version+"\", \""+d.manufacturer+"\"));";
		}
		rawCode = rawCode.replace("%PopulateTheSelectedDevicesHere%", selectedDevicesCode);
		
		String appUploadCode = "// Upload ipa in pCloudy\n"
				+ "\t\tPDriveFileDTO pDriveFile = pCloudyCONNECTOR.uploadApp(authToken, new File(appPath));\n"
				+ "\t\tSystem.out.println(\"IPA file uploaded successfully\")"+";";

		rawCode = rawCode.replace("%SelectExisting_OR_UploadNew__pDriveFileDto%", appUploadCode);

		return rawCode;
	}
	
	
	/**
	 * Same steps as the Android select variant, but with the iOS template and IPA wording.
	 */
	public String getConnectionCodeForIOSNative(URL cloudApiEndpoint, String userName, String apiKey,
			Integer durationInSeconds, List<MobileDevice> selectedDevices, PDriveFileDTO appDto) throws IOException 
	{
		String filename = "MultipleIOSNative.txt";
		
		InputStream in = getClass().getResourceAsStream(filename);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String rawCode = read2End(reader);
		
		// Replace other things
		rawCode = rawCode.replace("%cloudApiEndpoint%", cloudApiEndpoint.toString());
		rawCode = rawCode.replace("%userName%", userName);
		rawCode = rawCode.replace("%apiKey%", apiKey);
		rawCode = rawCode.replace("%durationInMinutes%", "" + durationInSeconds/60);
		
		// Replace the selected devices placeholder
		String selectedDevicesCode = "";
		for(MobileDevice d: selectedDevices)
		{
			selectedDevicesCode += "\n\t\tselectedDevices.add(MobileDevice.getNew(\""+d.full_name+"\", "+d.id+", \""+d.model+"\", \""+d.display_name+"\", \""+d.platform+"\", \""+ d.version+"\", \""+d.manufacturer+"\"));";
		}
		rawCode = rawCode.replace("%PopulateTheSelectedDevicesHere%", selectedDevicesCode);
		
		String appSelectCode = "// Select ipa in pCloudy Cloud Drive\n"
				+ "\t\tPDriveFileDTO pDriveFile = PDriveFileDTO.getNew(\""+appDto.file+"\");\n"
				+ "\t\tSystem.out.println(\"IPA file selected from CloudDrive\")"+";";

		rawCode = rawCode.replace("%SelectExisting_OR_UploadNew__pDriveFileDto%", appSelectCode);

		return rawCode;
	}
	
	
	/**
	 * Browser templates get no app-step substitution, only the endpoint, credentials, duration and
	 * devices.
	 */
	public String getConnectionCodeForAndroidChromeBrowser(URL cloudApiEndpoint, String userName, String apiKey,
			Integer durationInSeconds, List<MobileDevice> selectedDevices) throws IOException 
	{
		String filename = "MultipleAndroidChrome.txt";
		
		InputStream in = getClass().getResourceAsStream(filename);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String rawCode = read2End(reader);
		
		// Replace other things
		rawCode = rawCode.replace("%cloudApiEndpoint%", cloudApiEndpoint.toString());
		rawCode = rawCode.replace("%userName%", userName);
		rawCode = rawCode.replace("%apiKey%", apiKey);
		rawCode = rawCode.replace("%durationInMinutes%", "" + durationInSeconds/60);
		
		// Replace the selected devices placeholder
		String selectedDevicesCode = "";
		for(MobileDevice d: selectedDevices)
		{
			selectedDevicesCode += "\n\t\tselectedDevices.add(MobileDevice.getNew(\""+d.full_name+"\", "+d.id+", \""+d.model+"\", \""+d.display_name+"\", \""+d.platform+"\", \""+ d.version+"\", \""+d.manufacturer+"\"));";
		}
		rawCode = rawCode.replace("%PopulateTheSelectedDevicesHere%", selectedDevicesCode);
		
		return rawCode;
	}
	
	
	/**
	 * Same substitution as the Chrome variant, using the Safari template.
	 */
	public String getConnectionCodeForiOSSafariBrowser(URL cloudApiEndpoint, String userName, String apiKey,
			Integer durationInSeconds, List<MobileDevice> selectedDevices) throws IOException 
	{
		String filename = "MultipleIOSSafari.txt";
		
		InputStream in = getClass().getResourceAsStream(filename);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String rawCode = read2End(reader);
		
		// Replace other things
		rawCode = rawCode.replace("%cloudApiEndpoint%", cloudApiEndpoint.toString());
		rawCode = rawCode.replace("%userName%", userName);
		rawCode = rawCode.replace("%apiKey%", apiKey);
		rawCode = rawCode.replace("%durationInMinutes%", "" + durationInSeconds/60);
		
		// Replace the selected devices placeholder
		String selectedDevicesCode = "";
		for(MobileDevice d: selectedDevices)
		{
			selectedDevicesCode += "\n\t\tselectedDevices.add(MobileDevice.getNew(\""+d.full_name+"\", "+d.id+", \""+d.model+"\", \""+d.display_name+"\", \""+d.platform+"\", \""+ d.version+"\", \""+d.manufacturer+"\"));";
		}
		rawCode = rawCode.replace("%PopulateTheSelectedDevicesHere%", selectedDevicesCode);
		
		return rawCode;
	}
	
	/**
	 * The order matters. Escaping happens before any tag is added; otherwise the wrapper's own
	 * brackets would be escaped. '&' is escaped first so the later "&lt;" is not turned into
	 * "&amp;lt;". Each newline is kept and followed by a break tag.
	 */
	public String convertJavaCodeToHtml(String javaCode)
	{
		// &, < and > in the code (as in List<MobileDevice>) are escaped so they show as text
		String htmlCode = "<div><font face='monospace'>" + javaCode.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</font></div>";

		// Replace all the tabs with 4 html spaces
		htmlCode = htmlCode.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");

		// Replace all the new line with BR
		htmlCode = htmlCode.replace("\n", "\n<br />");

		// String literals are coloured first. The lazy match keeps "a" + "b" as two separate spans
		// instead of one span running from the first quote to the last.
		htmlCode = surroundWithColor(htmlCode, "(\".*?\")", "#2A00FF", false);

		// The dots are coloured along with "out", so System.out.println becomes System, a blue
		// ".out.", then println.
		htmlCode = surroundWithColor(htmlCode, "(\\.out\\.)", "#2A00FF", false);

		// Keyword passes run after literal colouring and match anywhere, including inside string
		// literals. Where a pattern ends in a space, that space falls inside the bold span.
		String magentaColor = "#950055";
		htmlCode = surroundWithColor(htmlCode, "(int )", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(String )", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(if )", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(for )", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(private )", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(public )", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(while )", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(break; )", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(true)", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(false)", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(new )", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(final)", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(void)", magentaColor, true);
		htmlCode = surroundWithColor(htmlCode, "(return)", magentaColor, true);

		// Comments (single line and block); a string literal coloured above is matched whole and
		// left as it is, so a "//" inside it starts no comment
		htmlCode = surroundWithColor(htmlCode, "<font color='#2A00FF'>\".*?\"</font>|(\\/\\/.*|(?s)\\/\\*.*?\\*\\/)", "#3F7F5F", false);
		
		// The last pass colours comments. Its "//" branch stops at the newline kept before each
		// break tag, and the (?s) flag follows that branch, so only block comments span lines.
		// Keyword spans inside a comment stay nested, and the inner colour shows.
		return htmlCode;
	}
	
	
	/**
	 * Each line is joined with "\n", so CRLF input comes back as LF, a final newline is always
	 * added, and an empty resource gives "".
	 */
	private String read2End(BufferedReader reader) throws IOException
	{
		String fullString = "";
		// The reader, and the resource stream under it, are closed once read.
		try
		{
			while(true)
			{
				// readLine strips the line terminator and returns null at end of stream, which
				// ends the loop.
				String line = reader.readLine();
				if(line == null) break;
				fullString = fullString + line + "\n";
			}
		}
		finally
		{
			// Runs even if a read throws, so the stream is closed on both paths.
			reader.close();
		}
		return fullString;
	}
	
	/**
	 * patternRegex must define capturing group 1; every caller wraps its pattern in parentheses. A
	 * match without group 1 is left as it is. A null doBold throws on unboxing.
	 */
	private String surroundWithColor(String code, String patternRegex, String htmlColor, Boolean doBold)
	{
		// The pattern is compiled again on every call; there is no cache.
		Pattern r = Pattern.compile(patternRegex);
		Matcher m = r.matcher(code);
		StringBuffer buf = new StringBuffer();

		while(m.find())
		{
			// Group 1 is null only when the first alternative of the comment pattern matched an
			// already-coloured literal. Skipping appendReplacement leaves that text to be copied
			// unchanged by the next appendReplacement or appendTail.
			if(m.group(1) == null) continue;
			// Matched text is quoted so '$' and '\' are taken literally
			if(doBold)
			{
				// The bold tag wraps the font tag, for example <b><font color='#950055'>new
				// </font></b>.
				m.appendReplacement(buf, Matcher.quoteReplacement("<b><font color='"+htmlColor+"'>"+m.group(1)+"</font></b>"));
			}
			else
			{
				m.appendReplacement(buf, Matcher.quoteReplacement("<font color='"+htmlColor+"'>"+m.group(1)+"</font>"));
			}
		}
		// Copies everything after the last replaced match; with no matches it copies the whole
		// input.
		m.appendTail(buf);

		return buf.toString();
	}

}
