package br.com.seltebex.console;

/**
 * <P>
 * Classe principal da aplicacao, responsavel por chamar o metodo
 * abaEscolhaArquivos da classe ConsoleControlador que exibe o menu criado pela
 * classe Console.
 */
public class MainConsole {

	/**
	 * <P>
	 * Metodo principal da classe.
	 * 
	 * <P>
	 * Cria uma nova instancia da classe ConsoleControlador e chama o metodo
	 * abaEscolhaArquivos dessa instancia.
	 * 
	 * @param String[]	args	- Array de argumentos.
	 * @return void
	 */
	public static void main(String[] args) {
		// Starts the console flow with an empty string; the command-line args are never passed on.
		ConsoleControlador tela = new ConsoleControlador();
		tela.abaEscolhaArquivos("");
	}
}
