package br.com.seltebex.fx;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * <P>Classe principal da aplicacao em modo grafico.
 * 
 * <P>Carrega a tela atualizador.fxml com a classe TelaControlador, passa a janela principal para o
 * controlador e exibe a tela.
 */
public class MainFx extends Application {

	/**
	 * <P>Metodo chamado pelo JavaFX ao iniciar a aplicacao.
	 * 
	 * @param primaryStage	- janela principal da aplicacao.
	 * @return void
	 */
	@Override
	public void start(Stage primaryStage) throws Exception {
		FXMLLoader loader = new FXMLLoader(MainFx.class.getResource("atualizador.fxml"));
		Parent tela = loader.load();
		TelaControlador controlador = loader.getController();
		controlador.setPrimaryStage(primaryStage);

		primaryStage.setTitle("Atualizador Almoxarifado");
		primaryStage.setScene(new Scene(tela));
		primaryStage.show();
	}

	/**
	 * <P>Metodo principal da classe.
	 * 
	 * @param String[]	args	- Array de argumentos.
	 * @return void
	 */
	public static void main(String[] args) {
		launch(args);
	}
}
