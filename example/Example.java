// An example caller of ISPack: registers a site, creates a volume, adds the file given on the command line as a
// document and gets it back into another file, printing what each call returned. The transaction server and the
// SMS are the in-process stand-ins of stubs/. An optional second argument is the volume path, e.g. "ispack-s3:example"
// (bucket, directory or container : folder) for a cloud site, whose type the JTS settings file gives (see README).
import ISPack.CImageServer;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class Example
{
	public static void main(String[] args) throws Exception
	{
		String cabinet = "ExampleCabinet";
		String jtsAddress = "localhost";
		short jtsPort = 2809;
		CImageServer server = new CImageServer(null, jtsAddress, jtsPort);

		JPDBShort siteId = new JPDBShort();
		System.out.println("JPISRegisterSite: " + server.JPISRegisterSite(cabinet, "localhost", (short)4000, "Site1", siteId)
			+ ", site " + siteId.value);
		System.out.println("JPISRegisterConnection: " + server.JPISRegisterConnection(cabinet, siteId.value));

		JPDBShort volumeId = new JPDBShort();
		System.out.println("JPISCreateVolume_MT: " + server.JPISCreateVolume_MT(null, jtsAddress, jtsPort, cabinet,
			siteId.value, "Volume1", (short)1, args.length > 1 ? args[1] : "VOL1\\Example", 'L', volumeId)
			+ ", volume " + volumeId.value);

		JPISIsIndex index = new JPISIsIndex();
		System.out.println("JPISAddDocument_MT: " + server.JPISAddDocument_MT(null, jtsAddress, jtsPort, cabinet,
			volumeId.value, args[0], new JPDBRecoverDocData(), "Example", index) + ", document " + index.m_nDocIndex);

		String copy = args[0] + ".back";
		System.out.println("JPISGetDocInFile_MT: " + server.JPISGetDocInFile_MT(null, jtsAddress, jtsPort, cabinet,
			siteId.value, volumeId.value, index.m_nDocIndex, "Example", copy, new JPDBString()) + ", into " + copy);
		System.out.println("Same bytes: " + Arrays.equals(Files.readAllBytes(Paths.get(args[0])),
			Files.readAllBytes(Paths.get(copy))));
	}
}
