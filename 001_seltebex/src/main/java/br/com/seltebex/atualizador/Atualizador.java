/*
 * Replaces the front-end and back-end WAR files in a destination folder with WARs bundled on the
 * classpath, carrying settings over from the installed copies. carregarArquivosAtualizacao
 * extracts the bundled WARs to the temp directory. lerConfigFront and lerConfigBack read settings
 * from a given WAR, and the back-end reader also stores five optional settings in this object's
 * fields. The atualizarWar*Destino methods swap the files, then atualizarConfigWar* rewrite the
 * config entry inside the newly placed WAR. Reading must come before a swap if the values are to
 * come from the replaced WAR.
 */
package br.com.seltebex.atualizador;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Atualizador {
	
	private File frontNovo;
	
	private File backNovo;
	
	/**
	 * Folder holding almoxarifado.war, almoxarifadoBackend.war and their expanded folders; every
	 * file operation resolves against it.
	 */
	private File destinoAtualizacao;
	
	/**
	 * These five settings are filled by lerConfigBack or the setters and are written back only by
	 * streamCopyConfigWarBack: a null or empty value blanks the matching line, anything else
	 * replaces or appends it.
	 */
	private String pgDumpCaminho;
	
	private String localBkpBanco;
	
	private String baseUnicoCliente;
	
	private String diaSemanaFazerBkp;
	
	private String poolConexao;
	
	/**
	 * The current WAR is moved aside first, because Files.copy without a replace option throws if
	 * the target exists. A leftover almoxarifado-old.war also makes the move throw. When the copy
	 * fails, the old copy is moved back in place. The old copy and its expanded folder are removed
	 * only after the new file is in place. Any IOException is printed and rethrown unchecked.
	 */
	public void atualizarWarFrontDestino() {
		File frontAtual = new File(destinoAtualizacao, "almoxarifado.war");
		Path pathAtual = Paths.get(frontAtual.getAbsoluteFile().toURI());
		Path temp = null;
		try {
			if (Files.exists(pathAtual)) {
				String antigo = destinoAtualizacao.getAbsolutePath()+"/almoxarifado-old.war";
				temp = Paths.get(antigo);
				Files.move(pathAtual, temp);
			}
			Path pathNovo = Paths.get(frontNovo.getAbsoluteFile().toURI());
			try {
				Files.copy(pathNovo, pathAtual);
			} catch (IOException e) {
				// REPLACE_EXISTING is needed because the failed copy may already have created the
				// target file.
				if (temp != null) Files.move(temp, pathAtual, StandardCopyOption.REPLACE_EXISTING);
				throw e;
			}
			if (temp != null) {
				// Cleanup runs only when an old WAR existed; on a first install an existing
				// expanded folder is left alone.
				Files.delete(temp);
				File folder = new File(destinoAtualizacao, "almoxarifado");
				if (folder.exists()) {
					apagarDiretorioAntigo(folder);			
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Deletes depth first, because File.delete removes only empty directories, so each child
	 * directory is emptied by recursion before the parent's final delete. Failed deletes return
	 * false and are ignored, so a locked file leaves the folder partly removed without any
	 * exception.
	 */
	public void apagarDiretorioAntigo(File folder) {
	    if(folder.isDirectory()) {
	        File[] arquivos = folder.listFiles();
	        for(File toDelete: arquivos) {
	        	if (toDelete.isDirectory()) apagarDiretorioAntigo(toDelete);
	        	else toDelete.delete();
	        }
	    }
	    folder.delete();
	}
	
	/**
	 * Opens the installed WAR as a zip file system, so config.json is edited inside the archive
	 * and the change is written when fs closes. The entry is moved to a temp name, streamed back
	 * under the old name with the URLs replaced, and the temp entry is dropped. A leftover temp
	 * entry or a missing config.json raises IOException, rethrown unchecked. Call it after
	 * atualizarWarFrontDestino, or the old WAR is edited.
	 */
	public void atualizarConfigWarFront(DadosFront dadosFront) {
		Path zipFilePath = Paths.get(new File(destinoAtualizacao, "almoxarifado.war").getAbsolutePath());
		try (FileSystem fs = FileSystems.newFileSystem(zipFilePath)) {
	        Path source = fs.getPath("/assets/config/config.json");
	        Path temp = fs.getPath("/assets/config/config_temp.json");
	        if (Files.exists(temp)) {
	            throw new IOException("temp file exists, generate another name");
	        }
	        Files.move(source, temp);
	        streamCopyConfigWarFront(temp, source, dadosFront);
	        Files.delete(temp);
	    } catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Any line containing one of the three keys is replaced whole by a new two-space-indented
	 * line, so other content on that line is lost. urlContaBackend gets no trailing comma, which
	 * keeps the JSON valid only while it is the last property. A null urlAlmoxarifado is written
	 * as the text null. Both streams use the platform default charset.
	 */
	public void streamCopyConfigWarFront(Path src, Path dst, DadosFront dadosFront) throws IOException {
	    try (BufferedReader br = new BufferedReader(new InputStreamReader(Files.newInputStream(src)));
	         BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(dst))))
	    {
	        String line;
	        while ((line = br.readLine()) != null) {
	            if (line.contains("\"urlAlmoxarifado\":")) {
					line = "  \"urlAlmoxarifado\": \"" + dadosFront.getUrlAlmoxarifado() + "\",";
				}
				if (line.contains("\"urlContaFrontend\":")) {
					line = "  \"urlContaFrontend\": \"" + dadosFront.getUrlContaFrontend() + "\",";
				}
				if (line.contains("\"urlContaBackend\":")) {
					line = "  \"urlContaBackend\": \"" + dadosFront.getUrlContaBackend() + "\"";
				}
	            bw.write(line);
	            bw.newLine();
	        }
	    }
	}
	
	/**
	 * Same swap as atualizarWarFrontDestino for almoxarifadoBackend.war, with
	 * almoxarifadoBackend-old.war as the backup, the same rollback, and the almoxarifadoBackend
	 * folder removed afterwards.
	 */
	public void atualizarWarBackDestino() {
		File backAtual = new File(destinoAtualizacao, "almoxarifadoBackend.war");
		Path pathAtual = Paths.get(backAtual.getAbsoluteFile().toURI());
		Path temp = null;
		try {
			if (Files.exists(pathAtual)) {
				String antigo = destinoAtualizacao.getAbsolutePath()+"/almoxarifadoBackend-old.war";
				temp = Paths.get(antigo);
				Files.move(pathAtual, temp);
			}
			Path pathNovo = Paths.get(backNovo.getAbsoluteFile().toURI());
			try {
				Files.copy(pathNovo, pathAtual);
			} catch (IOException e) {
				if (temp != null) Files.move(temp, pathAtual, StandardCopyOption.REPLACE_EXISTING);
				throw e;
			}
			if (temp != null) {
				Files.delete(temp);
				File folder = new File(destinoAtualizacao, "almoxarifadoBackend");
				if (folder.exists()) {
					apagarDiretorioAntigo(folder);			
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Same in-place edit as atualizarConfigWarFront, applied to WEB-INF/classes/config.properties.
	 * For the five optional settings to carry over, lerConfigBack or the setters must have run
	 * first.
	 */
	public void atualizarConfigWarBack(DadosBack dadosBack) {
		Path zipFilePath = Paths.get(new File(destinoAtualizacao, "almoxarifadoBackend.war").getAbsolutePath());
		try (FileSystem fs = FileSystems.newFileSystem(zipFilePath)) {
	        Path source = fs.getPath("/WEB-INF/classes/config.properties");
	        Path temp = fs.getPath("/WEB-INF/classes/config_temp.properties");
	        if (Files.exists(temp)) {
	            throw new IOException("temp file exists, generate another name");
	        }
	        Files.move(source, temp);
	        streamCopyConfigWarBack(temp, source, dadosBack);
	        Files.delete(temp);
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	throw new UncheckedIOException(e);
	    }
	}
	
	/**
	 * The six connection lines always take values from dadosBack, whose getters supply defaults
	 * for bdUrl and both account URLs. The five optional keys take this object's fields. Keys
	 * match by substring, and each check runs on the line as already rewritten by the checks
	 * before it.
	 */
	public void streamCopyConfigWarBack(Path src, Path dst, DadosBack dadosBack) throws IOException {
	    try (BufferedReader br = new BufferedReader(new InputStreamReader(Files.newInputStream(src)));
	         BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(dst))))
	    {
	    	// Each flag records whether its key appeared, so a set value missing from the file is
	    	// appended after the loop instead of lost.
	    	boolean achouPgDumpCaminho = false;
	    	boolean achouLocalBkpBanco = false;
	    	boolean achouBaseUnicoCliente = false;
	    	boolean achouDiaSemanaFazerBkp = false;
	    	boolean achouPoolConexao = false;
	        String line;
	        while ((line = br.readLine()) != null) {
	        	if (line.contains("bdUrl=")) {
					line = "bdUrl=" + dadosBack.getBdUrl();
				}
				if (line.contains("bdUsuario=")) {
					line = "bdUsuario=" + dadosBack.getBdUsuario();
				}
				if (line.contains("bdSenha=")) {
					line = "bdSenha=" + dadosBack.getBdSenha();
				}
				if (line.contains("bdTipo=")) {
					line = "bdTipo=" + dadosBack.getBdTipo();
				}
				if (line.contains("urlBackendConta=")) {
					line = "urlBackendConta=" + dadosBack.getUrlBackendConta();
				}
				if (line.contains("urlFrontendConta=")) {
					line = "urlFrontendConta=" + dadosBack.getUrlFrontendConta();
				}
				if (line.contains("pgDumpCaminho=")) {
					achouPgDumpCaminho = true;
					if (pgDumpCaminho != null && !pgDumpCaminho.isEmpty()) line = "pgDumpCaminho=" + pgDumpCaminho;
					else line = "";
				}
				if (line.contains("localBkpBanco=")) {
					achouLocalBkpBanco = true;
					if (localBkpBanco != null && !localBkpBanco.isEmpty()) line = "localBkpBanco=" + localBkpBanco;
					else line = "";
				}
				if (line.contains("baseUnicoCliente=")) {
					achouBaseUnicoCliente = true;
					if (baseUnicoCliente != null && !baseUnicoCliente.isEmpty()) line = "baseUnicoCliente=" + baseUnicoCliente;
					else line = "";
				}
				if (line.contains("diaSemanaFazerBkp=")) {
					achouDiaSemanaFazerBkp = true;
					if (diaSemanaFazerBkp != null && !diaSemanaFazerBkp.isEmpty()) line = "diaSemanaFazerBkp=" + diaSemanaFazerBkp;
					else line = "";
				}
				if (line.contains("poolConexao=")) {
					achouPoolConexao = true;
					if (poolConexao != null && !poolConexao.isEmpty()) line = "poolConexao=" + poolConexao;
					else line = "";
				}
	            bw.write(line);
	            bw.newLine();
	        }
	        // This blank separator is written even when nothing follows. Example: pgDumpCaminho
	        // set to /usr/bin/pg_dump and absent from the file gives a blank line, then
	        // pgDumpCaminho=/usr/bin/pg_dump.
	        bw.newLine();
	        if (!achouPgDumpCaminho && (pgDumpCaminho != null && !pgDumpCaminho.isEmpty())) {
	        	line = "pgDumpCaminho=" + pgDumpCaminho;
		        bw.write(line);
		        bw.newLine();
	        }
	        if (!achouLocalBkpBanco && (localBkpBanco != null && !localBkpBanco.isEmpty())) {
	        	line = "localBkpBanco=" + localBkpBanco;
		        bw.write(line);
		        bw.newLine();
	        }
	        if (!achouBaseUnicoCliente && (baseUnicoCliente != null && !baseUnicoCliente.isEmpty())) {
	        	line = "baseUnicoCliente=" + baseUnicoCliente;
		        bw.write(line);
		        bw.newLine();
	        }
	        if (!achouDiaSemanaFazerBkp && (diaSemanaFazerBkp != null && !diaSemanaFazerBkp.isEmpty())) {
	        	line = "diaSemanaFazerBkp=" + diaSemanaFazerBkp;
		        bw.write(line);
		        bw.newLine();
	        }
	        if (!achouPoolConexao && (poolConexao != null && !poolConexao.isEmpty())) {
	        	line = "poolConexao=" + poolConexao;
		        bw.write(line);
		        bw.newLine();
	        }
	    }
	}
	
	/**
	 * Returns an empty DadosFront when the file is missing, frontNovo is null, the WAR has no
	 * config.json, or any exception occurs, which is only printed. Each matched line loses its
	 * key, every quote and every comma, then is trimmed. Example: the line "urlContaBackend":
	 * "srv:8080" yields srv:8080; a comma inside a value is dropped too. If a key repeats, the
	 * last line wins.
	 */
	public DadosFront lerConfigFront(File frontAtual) {
		DadosFront retorno = new DadosFront();
		if (frontAtual.exists() && frontNovo != null) {
			try (ZipFile zip = new ZipFile(frontAtual)) {
				ZipEntry item = zip.getEntry("assets/config/config.json");
				if (item != null) {
					try (InputStream is = zip.getInputStream(item); BufferedReader reader = new BufferedReader(new InputStreamReader(is));) {
						String inputLine;
						while ((inputLine = reader.readLine()) != null) {
							if (inputLine.contains("\"urlAlmoxarifado\":")) {
								inputLine = inputLine.replaceAll("\"urlAlmoxarifado\":", "");
								inputLine = inputLine.replaceAll("\"", "");
								inputLine = inputLine.replaceAll(",", "");
								retorno.setUrlAlmoxarifado(inputLine.trim());
							}
							if (inputLine.contains("\"urlContaFrontend\":")) {
								inputLine = inputLine.replaceAll("\"urlContaFrontend\":", "");
								inputLine = inputLine.replaceAll("\"", "");
								inputLine = inputLine.replaceAll(",", "");
								retorno.setUrlContaFrontend(inputLine.trim());
							}
							if (inputLine.contains("\"urlContaBackend\":")) {
								inputLine = inputLine.replaceAll("\"urlContaBackend\":", "");
								inputLine = inputLine.replaceAll("\"", "");
								inputLine = inputLine.replaceAll(",", "");
								retorno.setUrlContaBackend(inputLine.trim());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retorno;
	}
	
	/**
	 * Reads under the same conditions as lerConfigFront. The six connection keys go into the
	 * returned object. The five backup and pool keys overwrite this object's fields for
	 * streamCopyConfigWarBack to write back. A key absent from the file leaves its field
	 * unchanged. Every occurrence of the key is removed, then the rest is trimmed: "bdUsuario=
	 * admin " yields admin.
	 */
	public DadosBack lerConfigBack(File backAtual) {
		DadosBack retorno = new DadosBack();
		if (backAtual.exists() && backNovo != null) {
			try (ZipFile zip = new ZipFile(backAtual)) {
				ZipEntry item = zip.getEntry("WEB-INF/classes/config.properties");
				if (item != null) {
					try (InputStream is = zip.getInputStream(item); BufferedReader reader = new BufferedReader(new InputStreamReader(is));) {
						String inputLine;
						while ((inputLine = reader.readLine()) != null) {
							if (inputLine.contains("bdUrl=")) {
								inputLine = inputLine.replaceAll("bdUrl=", "");
								retorno.setBdUrl(inputLine.trim());
							}
							if (inputLine.contains("bdUsuario=")) {
								inputLine = inputLine.replaceAll("bdUsuario=", "");
								retorno.setBdUsuario(inputLine.trim());
							}
							if (inputLine.contains("bdSenha=")) {
								inputLine = inputLine.replaceAll("bdSenha=", "");
								retorno.setBdSenha(inputLine.trim());
							}
							if (inputLine.contains("bdTipo=")) {
								inputLine = inputLine.replaceAll("bdTipo=", "");
								retorno.setBdTipo(inputLine.trim());
							}
							if (inputLine.contains("urlBackendConta=")) {
								inputLine = inputLine.replaceAll("urlBackendConta=", "");
								retorno.setUrlBackendConta(inputLine.trim());
							}
							if (inputLine.contains("urlFrontendConta=")) {
								inputLine = inputLine.replaceAll("urlFrontendConta=", "");
								retorno.setUrlFrontendConta(inputLine.trim());
							}
							if (inputLine.contains("pgDumpCaminho=")) {
								inputLine = inputLine.replaceAll("pgDumpCaminho=", "");
								pgDumpCaminho = inputLine.trim();
							}
							if (inputLine.contains("localBkpBanco=")) {
								inputLine = inputLine.replaceAll("localBkpBanco=", "");
								localBkpBanco = inputLine.trim();
							}
							if (inputLine.contains("baseUnicoCliente=")) {
								inputLine = inputLine.replaceAll("baseUnicoCliente=", "");
								baseUnicoCliente = inputLine.trim();
							}
							if (inputLine.contains("diaSemanaFazerBkp=")) {
								inputLine = inputLine.replaceAll("diaSemanaFazerBkp=", "");
								diaSemanaFazerBkp = inputLine.trim();
							}
							if (inputLine.contains("poolConexao=")) {
								inputLine = inputLine.replaceAll("poolConexao=", "");
								poolConexao = inputLine.trim();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retorno;
	}

	public File getFrontNovo() {
		return frontNovo;
	}

	public void setFrontNovo(File frontNovo) {
		this.frontNovo = frontNovo;
	}

	public File getBackNovo() {
		return backNovo;
	}

	public void setBackNovo(File backNovo) {
		this.backNovo = backNovo;
	}

	public File getDestinoAtualizacao() {
		return destinoAtualizacao;
	}

	public void setDestinoAtualizacao(File destinoAtualizacao) {
		this.destinoAtualizacao = destinoAtualizacao;
	}

	public String getPgDumpCaminho() {
		return pgDumpCaminho;
	}

	/**
	 * A value set through these setters is overwritten by lerConfigBack when the installed config
	 * defines the same key.
	 */
	public void setPgDumpCaminho(String pgDumpCaminho) {
		this.pgDumpCaminho = pgDumpCaminho;
	}

	public String getLocalBkpBanco() {
		return localBkpBanco;
	}

	public void setLocalBkpBanco(String localBkpBanco) {
		this.localBkpBanco = localBkpBanco;
	}

	public String getBaseUnicoCliente() {
		return baseUnicoCliente;
	}

	public void setBaseUnicoCliente(String baseUnicoCliente) {
		this.baseUnicoCliente = baseUnicoCliente;
	}

	public String getDiaSemanaFazerBkp() {
		return diaSemanaFazerBkp;
	}

	public void setDiaSemanaFazerBkp(String diaSemanaFazerBkp) {
		this.diaSemanaFazerBkp = diaSemanaFazerBkp;
	}

	public String getPoolConexao() {
		return poolConexao;
	}

	public void setPoolConexao(String poolConexao) {
		this.poolConexao = poolConexao;
	}

	/**
	 * Extracts the WARs bundled on the classpath into java.io.tmpdir and records them as frontNovo
	 * and backNovo. A stale copy there is deleted first. An IOException is swallowed, and the
	 * matching field keeps its previous value; a WAR missing from the classpath counts as one.
	 */
	public void carregarArquivosAtualizacao() {
		ClassLoader classloader = Thread.currentThread().getContextClassLoader();
		String nomeDiretorioTemp = System.getProperty("java.io.tmpdir");
		// Each WAR has its own try block, so a missing front-end WAR does not stop the back-end
		// one from loading.
		try (InputStream is = classloader.getResourceAsStream("almoxarifado.war")) {
			if (is == null) throw new IOException("almoxarifado.war");
			File front = new File(nomeDiretorioTemp+"/almoxarifado.war");
			if (front.exists()) front.delete();
			copyInputStreamToFile(is, front);
			setFrontNovo(front);
		} catch (IOException e) {
			
		}
		try (InputStream is = classloader.getResourceAsStream("almoxarifadoBackend.war")) {
			if (is == null) throw new IOException("almoxarifadoBackend.war");
			File back = new File(nomeDiretorioTemp+"/almoxarifadoBackend.war");
			if (back.exists()) back.delete();
			copyInputStreamToFile(is, back);
			setBackNovo(back);
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * Copies in DEFAULT_BUFFER_SIZE chunks until read returns -1; the false flag truncates an
	 * existing file rather than appending. The input stream stays open for the caller's
	 * try-with-resources to close.
	 */
	private void copyInputStreamToFile(InputStream inputStream, File file) throws IOException {
        try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
            int read;
            byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        }
    }
	
	/**
	 * Chunk size in bytes for copyInputStreamToFile.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 8192;
}
