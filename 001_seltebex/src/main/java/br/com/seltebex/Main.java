/*
 * Hands the arguments to MainFx on systems whose os.name contains Windows, and to MainConsole
 * everywhere else.
 */
package br.com.seltebex;

import br.com.seltebex.console.MainConsole;
import br.com.seltebex.fx.MainFx;

public class Main {
	public static void main(String[] args) {
		if (modoGrafico()) {
			iniciarEmModoGrafico(args);
		} else {
			iniciarEmModoConsole(args);
		}
	}
	
	private static boolean modoGrafico() {
		String os = System.getProperty("os.name");
		// The match is a case-sensitive substring test on the property value.
		if (os.contains("Windows")) return true;
		return false;
	}
	
	private static void iniciarEmModoConsole(String[] args) {
		MainConsole.main(args);
	}
	
	private static void iniciarEmModoGrafico(String[] args) {
		MainFx.main(args);
	}
}
