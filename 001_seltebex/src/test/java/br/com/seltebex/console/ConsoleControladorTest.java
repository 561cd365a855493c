/*
 * Drives ConsoleControlador through its menus by feeding scripted answers on standard input and
 * capturing standard output. Each test first builds small war files in a temporary folder: a zip
 * holding one configuration entry and a versao.txt marker, "antigo" for the war in the destination
 * and "novo" for the replacement. After the run, the marker and configuration read back from the
 * destination war show whether the replacement happened and what configuration it got, and the
 * back-end tests also check the database through BancoTeste.
 */
package br.com.seltebex.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.seltebex.banco.BancoTeste;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleControladorTest {

	private static final String CONFIG_FRONT = "assets/config/config.json";
	private static final String CONFIG_BACK = "WEB-INF/classes/config.properties";
	/**
	 * The tests only look for this text as a substring of the captured output, to show that a path
	 * without a war was refused.
	 */
	private static final String NAO_ENCONTRADO = "Arquivo nï¿½o encontrado";

	@TempDir
	Path dir;

	@Test
	void atualizaFrontEnd() throws Exception {
		// The %s is filled by formatted, once with the old url for the destination war and once
		// with a local url for the new one.
		String json = "{\n  \"urlAlmoxarifado\": \"%s\",\n  \"urlContaFrontend\": \"http://conta.example/conta\",\n  \"urlContaBackend\": \"http://conta.example\"\n}\n";
		Path destino = war("webapps/almoxarifado.war", CONFIG_FRONT, json.formatted("http://antigo.example/almox"), "antigo");
		Path novo = war("novo/almoxarifado.war", CONFIG_FRONT, json.formatted("http://localhost/almox"), "novo");

		// The first path, dir/nada, holds no war, so the refusal is printed before the second path
		// is accepted; the later answers name the webapps folder as destination and type the url
		// that must end up in config.json.
		executar("1", "1", dir.resolve("nada").toString(), novo.toString(), "3", "1", dir.resolve("webapps").toString(), "4", "1", "http://almox.example:8080/almoxarifado", "4", "0");

		assertTrue(saida.contains(NAO_ENCONTRADO), "caminho sem o war recusado");
		// "novo" in versao.txt means the new war now sits in the destination under the old file
		// name.
		assertEquals("novo", ler(destino, "versao.txt"));
		// The trailing comma shows that the key was rewritten in place and the keys after it were
		// kept.
		assertTrue(ler(destino, CONFIG_FRONT).contains("\"urlAlmoxarifado\": \"http://almox.example:8080/almoxarifado\","));
	}

	@Test
	void atualizaBackEndEAjustaOBanco() throws Exception {
		// Version 1.5 is above the 1.241 limit used in ConexaoUtilTest, which is why
		// ak_configuracao_02 appears in the expected list below.
		BancoTeste.criarTabelasAntigas(1.5);
		Path destino = atualizarBack(BancoTeste.SENHA);

		assertTrue(saida.contains(NAO_ENCONTRADO), "caminho sem o war recusado");
		assertEquals("novo", ler(destino, "versao.txt"));
		String config = ler(destino, CONFIG_BACK);
		for (String linha : List.of("bdUrl=" + BancoTeste.URL, "bdUsuario=" + BancoTeste.USUARIO, "bdSenha=" + BancoTeste.SENHA, "bdTipo=POSTGRESQL")) {
			// Each line is matched together with its newline, so a value cannot pass as the prefix
			// of a longer one, for example bdSenha=almox inside bdSenha=almoxX.
			assertTrue(config.contains(linha + "\n"), linha);
		}
		// The second colunasId call only builds the failure message with the actual column types.
		assertTrue(BancoTeste.colunasId().stream().allMatch(c -> c.endsWith(" varchar(36)")), BancoTeste.colunasId().toString());
		assertEquals(List.of("ak_configuracao_01", "ak_configuracao_02", "fk_logcampo_log", "pk_configuracao", "pk_log", "pk_logcampo"), BancoTeste.constraints());
	}

	@Test
	void senhaErradaMostraAMensagemENaoTrocaOWar() throws Exception {
		Path destino = atualizarBack("senhaErrada");

		// The user name in quotes is expected to come from the database's refusal, shown to the
		// operator by the console.
		assertTrue(saida.contains("\"" + BancoTeste.USUARIO + "\""), "mensagem do banco");
		assertEquals("antigo", ler(destino, "versao.txt"));
		assertTrue(ler(destino, CONFIG_BACK).contains("bdSenha=antiga\n"));
	}

	@Test
	void novoFrontQueNaoSeCopiaDeixaOWarNoDestino() throws Exception {
		// O novo arquivo escolhido e o proprio war do destino: a copia falha depois que ele foi movido.
		Path destino = war("webapps/almoxarifado.war", CONFIG_FRONT, "{}", "antigo");
		executar("1", "1", destino.toString(), "3", "1", dir.resolve("webapps").toString(), "4", "1", "http://almox.example", "4", "0", "0");

		assertFalse(saida.contains("front-end foi conclu"), "falha mostrada como concluida");
		assertEquals("antigo", ler(destino, "versao.txt"));
		// The absence of almoxarifado-old.war shows the moved war was put back under its own name
		// rather than left as a backup.
		assertTrue(Files.notExists(dir.resolve("webapps/almoxarifado-old.war")));
	}

	/**
	 * Output of the last executar call, read by the assertions after it returns.
	 */
	private String saida;

	/** Escolhe o novo back-end e o destino, digita url, senha e usuario do banco e escolhe a opcao 7. */
	private Path atualizarBack(String senha) throws Exception {
		// The destination war carries the old connection values; the new war gets empty ones, so
		// every bd line in the result must come from the typed answers.
		String props = "bdUrl=%s\nbdUsuario=%s\nbdSenha=%s\nbdTipo=POSTGRESQL\nurlBackendConta=http://conta.example\nurlFrontendConta=http://conta.example/conta\n";
		Path destino = war("webapps/almoxarifadoBackend.war", CONFIG_BACK, props.formatted("jdbc:postgresql://antigo:5432/almox", "antigo", "antiga"), "antigo");
		Path novo = war("novo/almoxarifadoBackend.war", CONFIG_BACK, props.formatted("", "", ""), "novo");
		executar("2", "1", dir.resolve("nada").toString(), novo.toString(), "3", "1", dir.resolve("webapps").toString(), "5",
				"1", BancoTeste.URL, "2", senha, "3", BancoTeste.USUARIO, "7", "0", "0");
		return destino;
	}

	/**
	 * Swaps System.in and System.out for the whole run of abaEscolhaArquivos and puts the
	 * originals back in finally, so a failing run does not leave later tests reading a spent
	 * stream.
	 */
	private void executar(String... entradas) {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream tela = new ByteArrayOutputStream();
		try {
			// Joining with newlines makes each entry one answered line; UTF-8 is used both here
			// and for the captured output.
			System.setIn(new ByteArrayInputStream(String.join("\n", entradas).getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(tela, true, StandardCharsets.UTF_8));
			new ConsoleControlador().abaEscolhaArquivos("");
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// Read only after System.out is restored, so nothing else is printed into the buffer.
		saida = tela.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Creates the war file, and any missing parent folders, under the temporary folder, with the
	 * configuration entry first and versao.txt second.
	 */
	private Path war(String caminho, String entradaConfig, String config, String versao) throws Exception {
		Path war = dir.resolve(caminho);
		Files.createDirectories(war.getParent());
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(war))) {
			zip.putNextEntry(new ZipEntry(entradaConfig));
			zip.write(config.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("versao.txt"));
			zip.write(versao.getBytes(StandardCharsets.UTF_8));
		}
		return war;
	}

	private static String ler(Path war, String entrada) throws Exception {
		try (ZipFile zip = new ZipFile(war.toFile())) {
			// Reads the whole entry as UTF-8 text and closes the zip before returning.
			return new String(zip.getInputStream(zip.getEntry(entrada)).readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
