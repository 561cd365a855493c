/*
 * Runs a text-menu console that drives an update of a front-end war, a back-end war and its
 * database into a webapps directory. Every screen method clears the terminal, draws a 68-column
 * box of numbered options and reads one token from the shared scanner. It moves on by calling the
 * next screen directly, so the call chain only unwinds when the user picks 0 on the main screen.
 * The chosen paths and the typed settings live in this object's fields and are also handed to the
 * single Atualizador, which holds the files and does the updates. Each visit to the main screen
 * reloads the settings from the wars already at the destination.
 */
package br.com.seltebex.console;

import br.com.seltebex.atualizador.Atualizador;
import br.com.seltebex.atualizador.DadosBack;
import br.com.seltebex.atualizador.DadosFront;
import br.com.seltebex.banco.ConexaoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ConsoleControlador {

    /**
     * Shared by every screen; next() returns one whitespace-separated token, so any typed path or
     * value is cut at its first space.
     */
    private Scanner scanner = new Scanner(System.in);
    /**
     * Holds the chosen front, back and destination files between screens; the menus test its
     * getters to decide which options are accepted.
     */
    private Atualizador atualizador = new Atualizador();
    
    /**
     * Display text for the chosen paths, tested for being blank to decide which lines and options
     * appear; an empty string means nothing is chosen.
     */
    private String caminhoFrontNovo;
    private String caminhoBackNovo;
    private String caminhoDestinoNovo;
    /**
     * Set once when the automatic search finds a war, after which options 1 and 2 of the main
     * screen stay refused for the rest of the run.
     */
    private boolean bloquearFrontNovo = false;
    private boolean bloquearBackNovo = false;
    
    /**
     * Front-end settings shown and edited in abaConfiguracaoFront; the two defaults below last
     * only until lerConfig overwrites them from a destination war.
     */
    private String urlAlmoxarifado;
    private String urlContaFrontend = "http://servico.example:7474/conta";
    private String urlContaBackend = "http://servico.example:7474";
    
    /**
     * Back-end database settings, filled by lerConfig or typed in the bdXxxBanco prompts and
     * passed to ConexaoUtil and DadosBack.
     */
    private String bdSenha;
	private String bdTipo;
	private String bdUrl;
	private String bdUsuario;
    /**
     * Kept apart from urlContaBackend and urlContaFrontend: this pair feeds the back-end screen
     * and DadosBack, while that pair feeds the front-end screen and DadosFront.
     */
    private String urlBackendConta = "http://servico.example:7474";
    private String urlFrontendConta = "http://servico.example:7474/conta";
    
    /**
     * Main screen, and also the target every other screen calls on Back or after a finished
     * update; erro is the one message shown in the header.
     */
    public void abaEscolhaArquivos(String erro) {

    	// The automatic load runs only while none of the three files is set, which in practice is
    	// the first visit, because each later path leaves at least one of them set; finding a war
    	// fixes its display name and locks its option.
    	if (atualizador.getFrontNovo() == null && atualizador.getBackNovo() == null && atualizador.getDestinoAtualizacao() == null) {
    		atualizador.carregarArquivosAtualizacao();
    		if (atualizador.getFrontNovo() != null) {
    			caminhoFrontNovo = "almoxarifado.war";
    			bloquearFrontNovo = true;
    		}
    		
    		if (atualizador.getBackNovo() != null) {
    			caminhoBackNovo = "almoxarifadoBackend.war";
    			bloquearBackNovo = true;
    		}
    	}
    	
    	// Runs on every visit, so values typed on the configuration screens are replaced by those
    	// read from the destination wars whenever the user comes back here.
    	lerConfig();
    	clearConsole(erro);
    	
    	if (bloquearFrontNovo) {
    		montarOpcaoTela("1 - Caminho do novo front-end (bloqueado)");
    	} else {
    		montarOpcaoTela("1 - Caminho do novo front-end");	
    	}
        
        if (caminhoFrontNovo != null && !caminhoFrontNovo.trim().isEmpty()) {
        	montarMensagemTela(caminhoFrontNovo);
		}
        
        if (bloquearBackNovo) {
        	montarOpcaoTela("2 - Caminho do novo back-end (bloqueado)");
		} else {
			montarOpcaoTela("2 - Caminho do novo back-end");
		}
        
        if (caminhoBackNovo != null && !caminhoBackNovo.trim().isEmpty()) {
        	montarMensagemTela(caminhoBackNovo);
		}
        
        montarOpcaoTela("3 - Caminho onde serï¿½ atualizado");
        if (caminhoDestinoNovo != null && !caminhoDestinoNovo.trim().isEmpty()) {
        	montarMensagemTela(caminhoDestinoNovo);
		}
        
        // Options 4 and 5 are shown from the path text, but accepted below only when the
        // Atualizador holds the matching files, so the two checks can disagree when the text is
        // set and the file is not.
        if (caminhoFrontNovo != null && !caminhoFrontNovo.trim().isEmpty() && caminhoDestinoNovo != null && !caminhoDestinoNovo.trim().isEmpty()) {
        	montarOpcaoTela("4 - Configurar/Atualizar front-end");
        }
        if (caminhoBackNovo != null && !caminhoBackNovo.trim().isEmpty() && caminhoDestinoNovo != null && !caminhoDestinoNovo.trim().isEmpty()) {
        	montarOpcaoTela("5 - Configurar/Atualizar back-end");
        }
        
        montarOpcaoTela("0 - Para sair");
        montarBaseTela();
        String choice = scanner.next();

        // A locked option 1 or 2, or an option whose files are missing, falls to the last branch
        // and redraws this screen with the invalid-option message.
        if ("1".equals(choice) && !bloquearFrontNovo) {
            abaEscolhaArquivoFront("");
        } else if ("2".equals(choice) && !bloquearBackNovo) {
        	abaEscolhaArquivoBack("");
        } else if ("3".equals(choice)) {
        	abaEscolhaArquivoDestino("");
        } else if ("4".equals(choice) && atualizador.getFrontNovo() != null && atualizador.getDestinoAtualizacao() != null) {
        	abaConfiguracaoFront("");
        } else if ("5".equals(choice) && atualizador.getBackNovo() != null && atualizador.getDestinoAtualizacao() != null) {
        	abaConfiguracaoBack("");
        } else if ("0".equals(choice)) {
        	// Resets the terminal and returns, which ends the whole nested chain of screen calls.
        	System.out.print("\033c");
        } else {
        	abaEscolhaArquivos("Opï¿½ï¿½o invï¿½lida");
        }
    }

    /**
     * Clears the terminal with the ESC c reset sequence, then prints the box title, the message
     * row and a blank row; any exception while printing is ignored.
     */
    private void clearConsole(String erro) {
    	try {
    		System.out.print("\033c");
			System.out.println("# # # # # # # # # # # Atualizador Almoxarifado # # # # # # # # # # #");
			System.out.println("#                                                                  #");
			montarMensagemTela(erro);
			System.out.println("#                                                                  #");
		} catch (Exception e) {}
    }
    
    /**
     * Centres a message between two '#' borders over 66 inner columns, and prints a blank boxed
     * row for null or whitespace-only text.
     */
    private void montarMensagemTela(String mensagem) {
    	if (mensagem == null || mensagem.trim().isEmpty()) {
	    	System.out.println("#                                                                  #");
    	} else {
	    	int resto = 66 - mensagem.length();
	    	
	    	String linhaTela = "#";
	    	for (int index = 0; index < (resto/2); index++) {
				linhaTela += " ";
			}
	    	linhaTela += mensagem;
	    	for (int index = 0; index < (resto/2); index++) {
				linhaTela += " ";
			}
	    	if (resto%2 > 0) {
	    		linhaTela += " ";
	    	}
	    	linhaTela += "#";
	    	
			System.out.println(linhaTela);
    	}
    }
    
    /**
     * Left-aligns an option after "#   " and pads it with spaces to 67 characters before the
     * closing '#'; for example "0 - Para sair" gives 4+13 = 17 characters, then 50 spaces, then
     * '#', 68 in all. Longer options are not cut and overflow the border.
     */
    private void montarOpcaoTela(String opcao) {
    	String linhaTela = "#   " + opcao;
    	for (int index = linhaTela.length(); index < 67; index++) {
			linhaTela += " ";
		}
    	linhaTela += "#";
		System.out.println(linhaTela);
    }

    /**
     * Closes every screen with two blank rows and the bottom border, just before the next scanner
     * read.
     */
    private void montarBaseTela() {
		System.out.println("#                                                                  #");
		System.out.println("#                                                                  #");
		System.out.println("# # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # ");
    }
    
    /**
     * Submenu for the front-end war: type the path, search the whole disk for almoxarifado.war, or
     * go back, which clears the choice.
     */
    private void abaEscolhaArquivoFront(String erro) {

    	clearConsole(erro);
        montarOpcaoTela("1 - Digitar caminho inteiro");
        montarOpcaoTela("2 - Escolher caminho (demorado)");
        montarOpcaoTela("0 - Voltar");
        montarBaseTela();
        String choice = scanner.next();

        switch (choice) {
        case "1":
            caminhoFront("");
            break;
        case "2":
        	buscarArquivoFrontPorNome("almoxarifado.war", "");
            break;
        case "0":
        	caminhoFrontNovo = "";
        	atualizador.setFrontNovo(null);
        	abaEscolhaArquivos("");
            break;
		default:
			abaEscolhaArquivoFront("Opï¿½ï¿½o invï¿½lida");
			break;
        } 
    }
    
    /**
     * Shows "Aguarde" while the disk search runs, then lists the hits numbered from 1 with 0 as
     * Back; palavra is kept so that an invalid choice can run the same search again.
     */
    private void buscarArquivoFrontPorNome(String palavra, String erro) {
    	
		clearConsole(erro);
    	montarMensagemTela("Aguarde");
    	montarBaseTela();
    	
    	// Blocks until find has finished and its whole output has been read.
    	List<String> lista = executeCommand(palavra);

    	clearConsole(erro);
    	int index = 1;
    	for (String caminho : lista) {
			montarMensagemTela(index + " - " + caminho);
			index++;
		}
        montarMensagemTela("0 - Voltar");
        montarBaseTela();
        
        String choice = scanner.next();
        int opcao = -1;
        // Any non-numeric token becomes -1, so it fails the range check and is treated like an
        // out-of-range number.
        try {
        	opcao = Integer.parseInt(choice);
        } catch (Exception e) {
			opcao = -1;
		}
        
        // Valid choices run from 0 to the list size; for example, with three hits, typing 2
        // selects lista.get(1), and 4 or "x" clears the front choice and runs the whole search
        // again.
        if (opcao >= 0 && opcao <= lista.size()) {
        	if (opcao == 0) {
            	caminhoFrontNovo = "";
            	atualizador.setFrontNovo(null);
            	abaEscolhaArquivoFront("");
        	} else {
        		// The file is set without checking that it exists, since find has just reported
        		// the path.
        		caminhoFrontNovo = lista.get(opcao - 1);
            	atualizador.setFrontNovo(new File(caminhoFrontNovo));
				if (atualizador.getFrontNovo() == null) {
					buscarArquivoFrontPorNome(palavra, "Arquivo nï¿½o encontrado");
				} else {
					abaEscolhaArquivos("");
				}
        	}
        } else {
        	caminhoFrontNovo = "";
        	atualizador.setFrontNovo(null);
        	buscarArquivoFrontPorNome(palavra, "Opï¿½ï¿½o invï¿½lida");
        }
    }
	
    /**
     * Same menu as the front-end one, with the search looking for almoxarifadoBackend.war and Back
     * clearing the back-end choice.
     */
    private void abaEscolhaArquivoBack(String erro) {

    	clearConsole(erro);
        montarOpcaoTela("1 - Digitar caminho inteiro");
        montarOpcaoTela("2 - Escolher caminho (demorado)");
        montarOpcaoTela("0 - Voltar");
        montarBaseTela();
        String choice = scanner.next();

        switch (choice) {
        case "1":
            caminhoBack("");
            break;
        case "2":
        	buscarArquivoBackPorNome("almoxarifadoBackend.war", "");
            break;
        case "0":
        	caminhoBackNovo = "";
        	atualizador.setBackNovo(null);
        	abaEscolhaArquivos("");
            break;
		default:
			abaEscolhaArquivoBack("Opï¿½ï¿½o invï¿½lida");
			break;
        } 
    }
    
    /**
     * Same flow as buscarArquivoFrontPorNome, storing the chosen back-end war in caminhoBackNovo
     * and the Atualizador.
     */
    private void buscarArquivoBackPorNome(String palavra, String erro) {
    	
		clearConsole(erro);
    	montarMensagemTela("Aguarde");
    	montarBaseTela();
    	
    	List<String> lista = executeCommand(palavra);

    	clearConsole(erro);
    	int index = 1;
    	for (String caminho : lista) {
			montarMensagemTela(index + " - " + caminho);
			index++;
		}
        montarMensagemTela("0 - Voltar");
        montarBaseTela();
        
        String choice = scanner.next();
        int opcao = -1;
        try {
        	opcao = Integer.parseInt(choice);
        } catch (Exception e) {
			opcao = -1;
		}
        
        if (opcao >= 0 && opcao <= lista.size()) {
        	if (opcao == 0) {
            	caminhoBackNovo = "";
            	atualizador.setBackNovo(null);
            	abaEscolhaArquivoBack("");
        	} else {
        		caminhoBackNovo = lista.get(opcao - 1);
            	atualizador.setBackNovo(new File(caminhoBackNovo));
				if (atualizador.getBackNovo() == null) {
					buscarArquivoBackPorNome(palavra, "Arquivo nï¿½o encontrado");
				} else {
					abaEscolhaArquivos("");
				}
        	}
        } else {
        	caminhoBackNovo = "";
        	atualizador.setBackNovo(null);
        	buscarArquivoBackPorNome(palavra, "Opï¿½ï¿½o invï¿½lida");
        }
    }
    
    /**
     * Destination submenu; its search looks for entries named webapps, and Back clears the
     * destination.
     */
    private void abaEscolhaArquivoDestino(String erro) {

    	clearConsole(erro);
        montarOpcaoTela("1 - Digitar caminho inteiro");
        montarOpcaoTela("2 - Escolher caminho (demorado)");
        montarOpcaoTela("0 - Voltar");
        montarBaseTela();
        String choice = scanner.next();

        switch (choice) {
        case "1":
            caminhoDestino("");
            break;
        case "2":
        	buscarArquivoDestinoPorNome("webapps", "");
            break;
        case "0":
        	caminhoDestinoNovo = "";
        	atualizador.setDestinoAtualizacao(null);
        	abaEscolhaArquivos("");
            break;
		default:
			abaEscolhaArquivoDestino("Opï¿½ï¿½o invï¿½lida");
			break;
        } 
    }
    
    /**
     * Same flow as the other searches, except that executeCommand keeps every webapps hit here,
     * and the chosen entry becomes the destination directory.
     */
    private void buscarArquivoDestinoPorNome(String palavra, String erro) {
    	
		clearConsole(erro);
    	montarMensagemTela("Aguarde");
    	montarBaseTela();
    	
    	List<String> lista = executeCommand(palavra);

    	clearConsole(erro);
    	int index = 1;
    	for (String caminho : lista) {
			montarMensagemTela(index + " - " + caminho);
			index++;
		}
        montarMensagemTela("0 - Voltar");
        montarBaseTela();
        
        String choice = scanner.next();
        int opcao = -1;
        try {
        	opcao = Integer.parseInt(choice);
        } catch (Exception e) {
			opcao = -1;
		}
        
        if (opcao >= 0 && opcao <= lista.size()) {
        	if (opcao == 0) {
            	caminhoDestinoNovo = "";
            	atualizador.setDestinoAtualizacao(null);
            	abaEscolhaArquivoDestino("");
        	} else {
        		caminhoDestinoNovo = lista.get(opcao - 1);
            	atualizador.setDestinoAtualizacao(new File(caminhoDestinoNovo));
				if (atualizador.getDestinoAtualizacao() == null) {
					buscarArquivoDestinoPorNome(palavra, "Arquivo nï¿½o encontrado");
				} else {
					abaEscolhaArquivos("");
				}
        	}
        } else {
        	caminhoDestinoNovo = "";
        	atualizador.setDestinoAtualizacao(null);
        	buscarArquivoDestinoPorNome(palavra, "Opï¿½ï¿½o invï¿½lida");
        }
    }
    
    /**
     * Front-end settings screen; only the almoxarifado back-end URL can be edited here, while the
     * two account URLs are displayed as lerConfig or the defaults left them.
     */
    private void abaConfiguracaoFront(String erro) {

    	clearConsole(erro);
        montarOpcaoTela("1 - Alterar URL Almoxarifado Back-end");
        if (urlAlmoxarifado != null && !urlAlmoxarifado.trim().isEmpty()) {
        	montarMensagemTela(urlAlmoxarifado);
        }
        
        montarOpcaoTela("2 - URL Conta Front-end (nÃ£o Ã© possÃ\u00advel alterar)");
    	montarMensagemTela(urlContaFrontend);
        montarOpcaoTela("3 - URL Conta Back-end (nÃ£o Ã© possÃ\u00advel alterar)");
    	montarMensagemTela(urlContaBackend);
        
        // Option 4 appears only when all three URLs are non-blank.
        if (urlAlmoxarifado != null && !urlAlmoxarifado.trim().isEmpty() && urlContaFrontend != null && !urlContaFrontend.trim().isEmpty() && urlContaBackend != null && !urlContaBackend.trim().isEmpty()) {
            montarOpcaoTela("4 - Atualizar");
		}
        
        montarOpcaoTela("0 - Voltar");
        montarBaseTela();
        String choice = scanner.next();

        // The same condition picks between two switches, so "4" is refused as an invalid option
        // whenever the URL check fails, even though the user typed it.
        if (urlAlmoxarifado != null && !urlAlmoxarifado.trim().isEmpty() && urlContaFrontend != null && !urlContaFrontend.trim().isEmpty() && urlContaBackend != null && !urlContaBackend.trim().isEmpty()) {
        	switch (choice) {
            case "1":
                urlAlmoxarifadoBack("");
                break;
            case "4":
                acaoBotaoAtualizarFront();
                break;
            case "0":
                abaEscolhaArquivos("");
                break;
    		default:
    			abaConfiguracaoFront("OpÃ§Ã£o invÃ¡lida");
    			break;
            }
		} else {
        	switch (choice) {
            case "1":
                urlAlmoxarifadoBack("");
                break;
            case "0":
                abaEscolhaArquivos("");
                break;
    		default:
    			abaConfiguracaoFront("OpÃ§Ã£o invÃ¡lida");
    			break;
            }
		}
    }
    
    /**
     * Back-end settings screen: database URL, password, user and type are editable, and the two
     * account URLs are shown read-only.
     */
    private void abaConfiguracaoBack(String erro) {

    	clearConsole(erro);
        montarOpcaoTela("1 - Url de conexÃ£o ao banco de dados");
        if (bdUrl != null && !bdUrl.trim().isEmpty()) {
        	montarMensagemTela(bdUrl);
        }        
        montarOpcaoTela("2 - Senha do banco de dados");
        if (bdSenha != null && !bdSenha.trim().isEmpty()) {
        	montarMensagemTela(bdSenha);
        }
        montarOpcaoTela("3 - UsuÃ¡rio do banco de dados");
        if (bdUsuario != null && !bdUsuario.trim().isEmpty()) {
        	montarMensagemTela(bdUsuario);
        }
        montarOpcaoTela("4 - Tipo do banco de dados");
    	// Printed without a blank check, because montarMensagemTela turns a null type into an
    	// empty boxed row.
    	montarMensagemTela(bdTipo);
        
        montarOpcaoTela("5 - Url do back-end do conta (nÃ£o Ã© possÃ\u00advel alterar)");
    	montarMensagemTela(urlBackendConta);
        
        montarOpcaoTela("6 - Url do front-end do conta (nÃ£o Ã© possÃ\u00advel alterar)");
    	montarMensagemTela(urlFrontendConta);
        
        // Option 7 needs all six values non-blank; the switch below repeats this test, so "7"
        // counts as invalid otherwise.
        if (bdUrl != null && !bdUrl.trim().isEmpty() && bdSenha != null && !bdSenha.trim().isEmpty() && bdUsuario != null && !bdUsuario.trim().isEmpty()
        		&& bdTipo != null && !bdTipo.trim().isEmpty()
    			&& urlBackendConta != null && !urlBackendConta.trim().isEmpty() && urlFrontendConta != null && !urlFrontendConta.trim().isEmpty()) {
        	montarOpcaoTela("7 - Atualizar");
		}
        
        montarOpcaoTela("0 - Voltar");
        montarBaseTela();
        String choice = scanner.next();

        if (bdUrl != null && !bdUrl.trim().isEmpty() && bdSenha != null && !bdSenha.trim().isEmpty() && bdUsuario != null && !bdUsuario.trim().isEmpty()
        		&& bdTipo != null && !bdTipo.trim().isEmpty() && urlBackendConta != null && !urlBackendConta.trim().isEmpty() && urlFrontendConta != null && !urlFrontendConta.trim().isEmpty()) {
	        switch (choice) {
	        case "1":
	        	bdUrlBanco("");
	            break;
	        case "2":
	        	bdSenhaBanco("");
	        	break;
	        case "3":
	        	bdUsuarioBanco("");
	        	break;
	        case "4":
	        	bdTipoBanco("");
	        	break;
			case "7":
				acaoBotaoAtualizarBack();
				break;
	        case "0":
	            abaEscolhaArquivos("");
	            break;
			default:
				abaConfiguracaoBack("OpÃ§Ã£o invÃ¡lida");
				break;
	        }
		} else {
        	switch (choice) {
	        case "1":
	        	bdUrlBanco("");
	            break;
	        case "2":
	        	bdSenhaBanco("");
	        	break;
	        case "3":
	        	bdUsuarioBanco("");
	        	break;
	        case "4":
	        	bdTipoBanco("");
	        	break;
	        case "0":
	            abaEscolhaArquivos("");
	            break;
			default:
				abaConfiguracaoBack("OpÃ§Ã£o invÃ¡lida");
				break;
	        }
		}
    }

    /**
     * Offers only the two database types this code handles; there is no Back option, so any other
     * token redraws this prompt until 1 or 2 is chosen.
     */
    private void bdTipoBanco(String erro) {
    	clearConsole(erro);
        
    	montarOpcaoTela("1 - POSTGRESQL");
    	montarOpcaoTela("2 - ORACLE");
    	montarBaseTela();
    	String choice = scanner.next();
    	
        switch (choice) {
        case "1":
            bdTipo = "POSTGRESQL";
            abaConfiguracaoBack("");
            break;
        case "2":
            bdTipo = "ORACLE";
            abaConfiguracaoBack("");
            break;
        default:
			bdTipoBanco("Opï¿½ï¿½o invï¿½lida");
			break;
		}
    }

    /**
     * Reads a front-end path that is either the war itself or the directory holding it.
     */
    private void caminhoFront(String erro) {
    	clearConsole(erro);
    	montarMensagemTela("Digite o caminho do arquivo almoxarifado.war");    
    	montarBaseTela();
		String caminho = scanner.next();
		
		if (caminho != null) {
			// A plain suffix test: "/opt/novo/almoxarifado.war" is taken as the file, while
			// "/opt/novo" becomes "/opt/novo/almoxarifado.war".
			if (caminho.endsWith("almoxarifado.war")) {
				caminhoFrontNovo = caminho;
				atualizador.setFrontNovo(new File(caminho));	
			} else {
				caminhoFrontNovo = caminho + "/almoxarifado.war";
				atualizador.setFrontNovo(new File(caminho, "almoxarifado.war"));	
			}

			// isFile() is false both for a missing path and for a directory, and either case asks
			// again with the not-found message.
			if (!atualizador.getFrontNovo().isFile()) {
				caminhoFront("Arquivo nï¿½o encontrado");
			} else {
				abaEscolhaArquivos("");
			}
		} else {
        	caminhoFrontNovo = "";
        	atualizador.setFrontNovo(null);
        	abaEscolhaArquivoFront("");
		}
    }

    /**
     * Same rules as caminhoFront for almoxarifadoBackend.war; that name does not end with
     * "almoxarifado.war", so the two suffix tests do not overlap.
     */
    private void caminhoBack(String erro) {
    	clearConsole(erro);
    	montarMensagemTela("Digite o caminho do arquivo almoxarifadoBackend.war");    
    	montarBaseTela();
		String caminho = scanner.next();
		
		if (caminho != null) {
			if (caminho.endsWith("almoxarifadoBackend.war")) {
				caminhoBackNovo = caminho;
				atualizador.setBackNovo(new File(caminho));	
			} else {
				caminhoBackNovo = caminho + "/almoxarifadoBackend.war";
				atualizador.setBackNovo(new File(caminho, "almoxarifadoBackend.war"));	
			}

			if (!atualizador.getBackNovo().isFile()) {
				caminhoBack("Arquivo nï¿½o encontrado");
			} else {
				abaEscolhaArquivos("");
			}
		} else {
        	caminhoBackNovo = "";
        	atualizador.setBackNovo(null);
        	abaEscolhaArquivoBack("");
		}
    }

    /**
     * Accepts a destination only when the typed text ends with "webapps"; the directory is not
     * checked for existence.
     */
    private void caminhoDestino(String erro) {
    	clearConsole(erro);
    	montarMensagemTela("Digite o caminho do diretï¿½rio de destino");    
    	montarBaseTela();
		String caminho = scanner.next();
		
		if (caminho != null) {
			
			// Other input leaves the destination as it was, so if one was already set this still
			// returns to the main screen, and only when none is set is the prompt shown again.
			if (caminho.endsWith("webapps")) {
				caminhoDestinoNovo = caminho;
				atualizador.setDestinoAtualizacao(new File(caminho));
			} 

			if (atualizador.getDestinoAtualizacao() == null) {
				caminhoDestino("Arquivo nï¿½o encontrado");
			} else {
				abaEscolhaArquivos("");
			}
		} else {
        	caminhoDestinoNovo = "";
        	atualizador.setDestinoAtualizacao(null);
        	abaEscolhaArquivoDestino("");
		}
    }
	
	/**
	 * Runs `find / -name <palavra>` through bash -c, with palavra pasted into the command text.
	 * Callers pass only fixed literal names. Only stdout is read; stderr is discarded, so find's
	 * errors can't fill its pipe and stop the search. An IOException is printed and whatever was
	 * collected is returned, possibly an empty list.
	 */
	private List<String> executeCommand(String palavra) {
		List<String> lista = new ArrayList<>();
		
		List<String> commands = new ArrayList<String>();
        commands.add("/bin/bash");
        commands.add("-c");
        // The name is appended to the command text as it is, and every caller passes one of three
        // fixed file names.
        commands.add("find / -name " + palavra);
        
        try {
            ProcessBuilder p = new ProcessBuilder(commands);
            p.redirectError(ProcessBuilder.Redirect.DISCARD);
            Process process = p.start();
            
            try (InputStream is = process.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);) {
                    String line;
                    // Lines arrive as find reports them; the loop ends when find closes its
                    // output.
                    while ((line = br.readLine()) != null) {
						// Fora da busca pelo diretorio webapps, ignora arquivos que ja estao dentro de um webapps
						if (palavra.equals("webapps") || !line.contains("webapps")) {
							lista.add(line);
						}
                    }
            }
        } catch (IOException ioe) {
            System.out.println(ioe.getMessage());
        }
        
        return lista;
	}
	
	/**
	 * Pulls the current settings out of the two wars inside the destination directory into the
	 * screen fields, doing nothing while no destination is set.
	 */
	private void lerConfig() {
		if (atualizador.getDestinoAtualizacao() != null) {
			// The results of lerConfigFront and lerConfigBack are used without a null check, so
			// both must return an object even when the war is absent.
			File frontAtual = new File(atualizador.getDestinoAtualizacao() , "almoxarifado.war");
			DadosFront dadosFront = atualizador.lerConfigFront(frontAtual);
			urlAlmoxarifado = dadosFront.getUrlAlmoxarifado();
			urlContaFrontend = dadosFront.getUrlContaFrontend();
			urlContaBackend = dadosFront.getUrlContaBackend();

			File backAtual = new File(atualizador.getDestinoAtualizacao() , "almoxarifadoBackend.war");
			DadosBack dadosBack = atualizador.lerConfigBack(backAtual);
			bdSenha = dadosBack.getBdSenha();
			bdTipo = dadosBack.getBdTipo();
			bdUrl = dadosBack.getBdUrl();
			bdUsuario = dadosBack.getBdUsuario();
			urlBackendConta = dadosBack.getUrlBackendConta();
			urlFrontendConta = dadosBack.getUrlFrontendConta();
		}
   }
	
	/**
	 * Stores the typed token as the back-end URL the front-end will use and returns to the
	 * front-end settings screen.
	 */
	private void urlAlmoxarifadoBack(String erro) {
    	clearConsole(erro);
    	montarMensagemTela("Digite a url do almoxarifado back-end");    
    	montarBaseTela();
		String url = scanner.next();
		
		if (url != null) {
			urlAlmoxarifado = url;
		} else {
			urlAlmoxarifado = null;
		}
		
		abaConfiguracaoFront("");
	}
	
	/**
	 * The same blank checks as the menu, repeated because this method can be reached only through
	 * option 4. An exception from the update calls brings the user back to this screen with its
	 * message.
	 */
	private void acaoBotaoAtualizarFront() {
		if (urlAlmoxarifado == null || urlAlmoxarifado.trim().isEmpty() || urlContaFrontend == null || urlContaFrontend.trim().isEmpty() || urlContaBackend == null || urlContaBackend.trim().isEmpty()) {
			abaConfiguracaoFront("Todos os campos sÃ£o obrigatÃ³rios.");
		} else {
			try {
				// The war is updated at the destination before its configuration is written with
				// the three URLs, and a failure in either call stops before the success message.
				atualizador.atualizarWarFrontDestino();
				DadosFront dadosFront = new DadosFront(urlAlmoxarifado, urlContaFrontend, urlContaBackend);
				atualizador.atualizarConfigWarFront(dadosFront);
			} catch (Exception e) {
				abaConfiguracaoFront(e.getMessage());
				return;
			}
			// The success notice reuses the main screen's message row, which otherwise carries
			// errors.
			abaEscolhaArquivos("AtualizaÃ§Ã£o do front-end foi concluÃ\u00adda.");
		}
	}


	/**
	 * The two sample JDBC URLs are only shown as a format guide; nothing from them is stored.
	 */
	private void bdUrlBanco(String erro) {
    	clearConsole(erro);
    	montarMensagemTela("Digite a url de conexï¿½o ao banco de dados");    
    	montarMensagemTela("");
    	montarMensagemTela("POSTGRESQL");
    	montarMensagemTela("jdbc:postgresql://localhost:5432/almoxarifado");
    	montarMensagemTela("");
    	montarMensagemTela("ORACLE");
    	montarMensagemTela("jdbc:oracle:thin:@localhost:1521:almoxarifado");
    	montarBaseTela();
		String url = scanner.next();
		
		if (url != null) {
			bdUrl = url;
		} else {
			bdUrl = null;
		}
		
		abaConfiguracaoBack("");
	}

	/**
	 * Stores the typed password as one token and returns to the back-end screen, which then shows
	 * it in its list.
	 */
	private void bdSenhaBanco(String erro) {
    	clearConsole(erro);
    	montarMensagemTela("Digite a senha do banco de dados");    
    	montarBaseTela();
		String senha = scanner.next();
		
		if (senha != null) {
			bdSenha = senha;
		} else {
			bdSenha = null;
		}
		
		abaConfiguracaoBack("");
	}

	/**
	 * Stores the typed database user and returns to the back-end screen.
	 */
	private void bdUsuarioBanco(String erro) {
    	clearConsole(erro);
    	montarMensagemTela("Digite o usuï¿½rio do banco de dados");    
    	montarBaseTela();
		String usuario = scanner.next();
		
		if (usuario != null) {
			bdUsuario = usuario;
		} else {
			bdUsuario = null;
		}
		
		abaConfiguracaoBack("");
	}
	
	/**
	 * Rechecks the six fields the menu already tested before running the database step, then the
	 * war and its configuration.
	 */
	private void acaoBotaoAtualizarBack() {
		if (bdUrl == null || bdUrl.trim().isEmpty() || bdSenha == null || bdSenha.trim().isEmpty() || bdUsuario == null || bdUsuario.trim().isEmpty()
				|| bdTipo == null || bdTipo.trim().isEmpty()
				|| urlBackendConta == null || urlBackendConta.trim().isEmpty() || urlFrontendConta == null || urlFrontendConta.trim().isEmpty()) {
			
			abaConfiguracaoBack("Todos os campos sï¿½o obrigatï¿½rios.");
			
		} else {
			try {
				// The database is processed first with the typed credentials and type; if it
				// throws, the war and configuration are left as they were.
				ConexaoUtil conexaoUtil = new ConexaoUtil();
				conexaoUtil.processarAtualizacaoBanco(bdUsuario, bdSenha, bdUrl, bdTipo);

				// Runs only after the database step succeeds, and the configuration written next
				// reuses the same four database values plus the two account URLs.
				atualizador.atualizarWarBackDestino();
				DadosBack dadosBack = new DadosBack(bdUrl, bdUsuario, bdSenha, bdTipo, urlBackendConta, urlFrontendConta);
				atualizador.atualizarConfigWarBack(dadosBack);
				abaEscolhaArquivos("Atualizaï¿½ï¿½o do back-end foi concluï¿½da.");
			} catch (Exception e) {
				// Any failure in the three steps returns to the back-end screen with the
				// exception's message; steps that already finished are not undone here.
				abaConfiguracaoBack(e.getMessage());
			}
		}
	}
}
