// Stand-in for the org.jalvivik tools library, which is not served.
package org.jalvivik.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class JAXBUtils {
	public static Object unmarshal(File file, Class<?> type) throws JAXBException, FileNotFoundException {
		if (!file.isFile())
			throw new FileNotFoundException(file.getPath());
		return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(file);
	}

	public static String marshalToString(Object value) throws JAXBException {
		StringWriter writer = new StringWriter();
		marshaller(value).marshal(value, writer);
		return writer.toString();
	}

	public static void marshalToFile(Object value, File file) throws JAXBException {
		marshaller(value).marshal(value, file);
	}

	private static Marshaller marshaller(Object value) throws JAXBException {
		Marshaller marshaller = JAXBContext.newInstance(value.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		return marshaller;
	}
}
