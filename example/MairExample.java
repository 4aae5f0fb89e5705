/*
 * Stand-in for the B1i engine, which is SAP's and not to be had: it does the engine's part of one run of MAIR.
 * java -jar target/xcl_mair-2.1.4.jar settings.properties [request.xml]
 * The settings are the instance's (Host, Port, User, Password, Protocol, UseSSL). Without a request it
 * prints ping and isUsable; with one it prints the reply of call, then hands each request that call
 * logged through doWAL back to redo, as the engine commits it.
 */
import com.sap.b1i.xcellerator.AdapterCallback;
import com.sap.b1i.xcellerator.AdapterProperties;
import com.sap.b1i.xcellerator.PingResult;
import com.sap.b1i.xcellerator.SPLTAdapterInputStream;
import com.sap.b1i.xcellerator.SPLTAdapterOutputStream;
import com.sap.b1i.xcl_mair.MairAdapter;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

public class MairExample {
	public static void main(String[] args) throws Exception {
		AdapterProperties settings = new AdapterProperties();
		FileInputStream in = new FileInputStream(args[0]);
		settings.load(in);
		in.close();

		MairAdapter adapter = new MairAdapter();
		System.out.println(adapter.adapterName() + " " + adapter.getVersion());
		if (args.length < 2) {
			PingResult ping = adapter.ping(new AdapterProperties(), settings, ".");
			System.out.println("ping: " + ping.getResult()
					+ (ping.getResultTxt() == null ? "" : " " + ping.getResultTxt()));
		}
		final Vector logged = new Vector();
		AdapterCallback callback = new AdapterCallback() {
			public void doWAL(Object redoInfo, Object undoInfo) {
				logged.add(redoInfo);
			}
		};
		adapter.afterCreate(new AdapterProperties(), settings, callback, ".");

		if (args.length < 2) {
			System.out.println("isUsable: " + adapter.isUsable());
		} else {
			String request = new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8");
			adapter.call(new SPLTAdapterInputStream(request), new SPLTAdapterOutputStream(System.out),
					null, null, 0);
			System.out.println();
			for (int i = 0; i < logged.size(); i++) {
				adapter.redo(logged.get(i));
			}
		}
		adapter.mustDestroy();
	}
}
