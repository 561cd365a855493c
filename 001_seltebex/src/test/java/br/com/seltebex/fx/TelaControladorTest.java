/*
 * Starts the JavaFX toolkit, runs MainFx.start on its thread with a new Stage, and hands the
 * stage's tabs back to the test thread through a CompletableFuture; a failure on the FX thread
 * completes the future exceptionally so the test fails instead of waiting out the timeout.
 */
package br.com.seltebex.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** Precisa de uma tela (DISPLAY), por exemplo com xvfb-run. */
class TelaControladorTest {

	@Test
	void abreAsTresAbasComAsDeConfiguracaoDesabilitadas() throws Exception {
		CompletableFuture<List<Tab>> abas = new CompletableFuture<>();
		// Platform.startup runs the lambda on the JavaFX application thread and may be called only
		// once per JVM, so only one test of this kind fits in a run.
		Platform.startup(() -> {
			try {
				Stage stage = new Stage();
				new MainFx().start(stage);
				// The root loaded from atualizador.fxml is expected to be a TabPane; the cast
				// fails otherwise and that failure reaches the future.
				abas.complete(((TabPane) stage.getScene().getRoot()).getTabs());
				stage.close();
			} catch (Throwable e) {
				abas.completeExceptionally(e);
			}
		});
		// Waits at most 30 seconds; an exception from the FX thread comes out here wrapped in an
		// ExecutionException.
		List<Tab> tabs = abas.get(30, TimeUnit.SECONDS);
		assertEquals(List.of("tabNovo", "tabConfFront", "tabConfBack"), tabs.stream().map(Tab::getId).toList());
		assertEquals(List.of(false, true, true), tabs.stream().map(Tab::isDisable).toList());
		Platform.exit();
	}
}
