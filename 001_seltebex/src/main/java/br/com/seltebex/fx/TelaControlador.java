package br.com.seltebex.fx;

import br.com.seltebex.atualizador.Atualizador;
import br.com.seltebex.atualizador.DadosBack;
import br.com.seltebex.atualizador.DadosFront;
import br.com.seltebex.banco.ConexaoUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * <P>Classe controladora da atualizador.fxml.
 * 
 * <P>Classe responsavel por controlar todas as informacoes da tela fxml, alem de jogar as informacoes
 * para o back-end.
 */
public class TelaControlador {

    /**
     * Tab "Novo".
     */
    @FXML
    private Tab tabNovo;

    /**
     * Tab configuracao do front-end.
     */
    @FXML
    private Tab tabConfFront;

    /**
     * Tab configuracao do back-end.
     */
    @FXML
    private Tab tabConfBack;

    /**
     * Label de informacoes do caminho do arquivo front-end.
     */
    @FXML
    private Label labelFrontNovo;

    /**
     * Label de informacoes do caminho do arquivo back-end.
     */
    @FXML
    private Label labelBackNovo;

    /**
     * Label de informacoes do caminho de atualizacao.
     */
    @FXML
    private Label labelDestinoAtuazacao;

    /**
     * Botao de chamada de dialogo para escolher o arquivo front-end.
     */
    @FXML
    private Button buttonFrontNovo;

    /**
     * Botao de chamada de dialogo para escolher o arquivo back-end.
     */
    @FXML
    private Button buttonBackNovo;

    /**
     * Botao de chamada de dialogo para escolher a pasta de destino.
     */
    @FXML
    private Button buttonDestinoAtualizacao;

    /**
     * Campo de texto para definir a URL do almoxarifado.
     */
    @FXML
    private TextField textUrlAlmoxarifado;

    /**
     * Campo de texto para definir a URL da conta do front-end.
     */
    @FXML
    private TextField textUrlContaFrontend;

    /**
     * Campo de texto para definir a URL da conta do back-end.
     */
    @FXML
    private TextField textUrlContaBackend;

    /**
     * Botao para chamada de atualizacao do front-end.
     */
    @FXML
    private Button buttonAtualizarFront;

    /**
     * Barra de progresso da tela de configuracao do front-end.
     */
    @FXML
    private ProgressBar progressBarFront;

    /**
     * Campo de texto para definir a URL do banco.
     */
    @FXML
    private TextField textBdUrl;

    /**
     * Campo de texto para definir o usuario para acessar o banco.
     */
    @FXML
    private TextField textBdUsuario;

    /**
     * Campo de texto para definir a senha para acessar o banco.
     */
    @FXML
    private TextField textBdSenha;

    /**
     * ComboBox para definir o tipo de banco em uso.
     */
    @FXML
    private ComboBox<String> cmbBdTipo;

    /**
     * Campo de texto para definir a URL do back-end da conta.
     */
    @FXML
    private TextField textUrlBackendConta;

    /**
     * Campo de texto para definir a URL do front-end da conta.
     */
    @FXML
    private TextField textUrlFrontendConta;

    /**
     * Botao para chama a atualizacao do back-end.
     */
    @FXML
    private Button buttonAtualizarBack;

    /**
     * Barra de progresso da tela de configuracao do back-end.
     */
    @FXML
    private ProgressBar progressBarBack;

    /**
     * Referencia para a janela principal da aplicacao.
     */
    private Stage primaryStage;

    /**
     * Instancia da classe de negocio.
     */
    private Atualizador atualizador;

    /**
     * <P>Getter do primaryStage.
     * 
     * @return Stage
     */
    public Stage getPrimaryStage() {
        return primaryStage;
    }

    /**
     * <P>Setter do primaryStage.
     * 
     * @param primaryStage
     */
    public void setPrimaryStage(Stage primaryStage) {
        this.primaryStage = primaryStage;
    }

    /**
     * <P>Metodo inicializador da classe.
     * 
     * @return void
     */
    @FXML
    private void initialize() {
        atualizador = new Atualizador();
        atualizador.carregarArquivosAtualizacao();

        // When Atualizador already found the new files, the label shows the fixed file name
        // instead of a path. The chooser button is locked so the user cannot pick another file.
        if (atualizador.getFrontNovo() != null) {
            labelFrontNovo.setText("almoxarifado.war");
            buttonFrontNovo.setDisable(true);
        }

        if (atualizador.getBackNovo() != null) {
            labelBackNovo.setText("almoxarifadoBackend.war");
            buttonBackNovo.setDisable(true);
        }

        // These two strings are the only values offered. limparCampos sets the value to "", which
        // the back-end validation rejects.
        cmbBdTipo.getItems().addAll("POSTGRESQL", "ORACLE");
    }

    /**
     * <P>Metodo relacionado ao botao para escolher o arquivo do front-end.
     * 
     * <P>Esse metodo trabalha com o FileChooser. Metodo qual chama a dialog para escolher um arquivo do front-end.
     * 
     * @return void
     */
    @FXML
    private void acaoBotaoFrontNovo() {
        FileChooser fileChooser = new FileChooser();
        // The filter pattern is a full file name rather than a wildcard, so only a file named
        // exactly almoxarifado.war can be picked.
        FileChooser.ExtensionFilter extFilterFront = new FileChooser.ExtensionFilter("Almoxarifado front-end", "almoxarifado.war");
        fileChooser.getExtensionFilters().add(extFilterFront);

        // Fields are reset before the dialog opens, so cancelling still clears the destination and
        // the typed values. A new destination must then be chosen.
        limparCampos();

        // showOpenDialog returns null on cancel. That clears frontNovo and empties the label, and
        // liberarTab then locks the front tab again.
        atualizador.setFrontNovo(fileChooser.showOpenDialog(primaryStage));
        if (atualizador.getFrontNovo() != null) {
            labelFrontNovo.setText(atualizador.getFrontNovo().getAbsolutePath());
        } else {
            labelFrontNovo.setText("");
        }
        liberarTab();
    }

    /**
     * <P>Metodo relacionado ao botao para escolher o arquivo do back-end.
     * 
     * <P>Esse metodo trabalha com o FileChooser. Metodo qual chama a dialog para escolher um arquivo do back-end.
     * 
     * @return void
     */
    @FXML
    private void acaoBotaoBackNovo() {
        FileChooser fileChooserBack = new FileChooser();
        // As with the front-end, only a file named exactly almoxarifadoBackend.war is offered.
        FileChooser.ExtensionFilter extFilterBack = new FileChooser.ExtensionFilter("Almoxarifado back-end", "almoxarifadoBackend.war");
        fileChooserBack.getExtensionFilters().add(extFilterBack);

        limparCampos();

        atualizador.setBackNovo(fileChooserBack.showOpenDialog(primaryStage));
        if (atualizador.getBackNovo() != null) {
            labelBackNovo.setText(atualizador.getBackNovo().getAbsolutePath());
        } else {
            labelBackNovo.setText("");
        }
        liberarTab();
    }

    /**
     * <P>Metodo relacionado ao botao para definir o destino da atualizacao do front-end e do back-end.
     * 
     * <P>Esse metodo trabalha com o DirectoryChooser. Metodo qual chama a dialog para definir o destino da atualizacao do front-end e do back-end.
     * 
     * @return void
     */
    @FXML
    private void acaoBotaoDestinoAtualizacao() {
        DirectoryChooser chooser = new DirectoryChooser();

        limparCampos();

        atualizador.setDestinoAtualizacao(chooser.showDialog(primaryStage));
        // A folder is accepted only if it ends with "webapps" and does not contain the new
        // front-end file. For example, with labelFrontNovo at /srv/webapps/almoxarifado.war,
        // choosing /srv/webapps is refused. Only the front-end label is compared. The suffix test
        // is on the path string, so any folder name ending in webapps passes.
        if (atualizador.getDestinoAtualizacao() != null && !labelFrontNovo.getText().startsWith(atualizador.getDestinoAtualizacao().getAbsolutePath())
                && atualizador.getDestinoAtualizacao().getAbsolutePath().endsWith("webapps")) {
            labelDestinoAtuazacao.setText(atualizador.getDestinoAtualizacao().getAbsolutePath());
            lerConfig();
        } else if (atualizador.getDestinoAtualizacao() == null
                || !labelFrontNovo.getText().startsWith(atualizador.getDestinoAtualizacao().getAbsolutePath())
                && atualizador.getDestinoAtualizacao().getAbsolutePath().endsWith("webapps")) {
            labelDestinoAtuazacao.setText("");
        } else {

            // Both alerts can appear in turn when the folder fails both rules. The destination is
            // then cleared, so the configuration tabs stay disabled.
            if (labelFrontNovo.getText().startsWith(atualizador.getDestinoAtualizacao().getAbsolutePath())) {
                erroMesmoArquivo();
            }

            if (!atualizador.getDestinoAtualizacao().getAbsolutePath().endsWith("webapps")) {
                erroDestinoInvalido();
            }
            atualizador.setDestinoAtualizacao(null);
            labelDestinoAtuazacao.setText("");
        }
        liberarTab();
    }

    /**
     * <P>Metodo relacionado ao botao de atualizar o front-end.
     * 
     * <P>Vai fazer realmente a atualizacao do front-end. Substituir o arquivo
     * existente e fazendo a atualizacao conforme os campos digitados ou
     * recuperados.
     * 
     * @return void
     */
    @FXML
    private void acaoBotaoAtualizarFront() {
        buttonAtualizarFront.setDisable(true);

        // Every field is trimmed before the test, so whitespace-only input counts as empty. The
        // conta URLs are disabled but prefilled by limparCampos or lerConfig, so they normally
        // pass.
        if (textUrlAlmoxarifado.getText() != null && !textUrlAlmoxarifado.getText().trim().isEmpty() && textUrlContaFrontend.getText() != null
                && !textUrlContaFrontend.getText().trim().isEmpty() && textUrlContaBackend.getText() != null
                && !textUrlContaBackend.getText().trim().isEmpty()) {
            // The bar moves through fixed steps of 0, 0.33, 0.66 and 1 around the two Atualizador
            // calls.
            progressBarFront.setProgress(0);
            progressBarFront.setProgress(0.33);

            try {
                // The WAR is replaced first, and its configuration is written only afterwards with the
                // values from the form.
                atualizador.atualizarWarFrontDestino();
                progressBarFront.setProgress(0.66);

                DadosFront dadosFront = new DadosFront(textUrlAlmoxarifado.getText(), textUrlContaFrontend.getText(), textUrlContaBackend.getText());
                atualizador.atualizarConfigWarFront(dadosFront);
                progressBarFront.setProgress(1);

                atualizacaoFrontConcluida();
            } catch (Exception e) {
                erroAtualizacao(e);
            }
        } else {
            erroCampos();
        }
        buttonAtualizarFront.setDisable(false);
    }

    /**
     * <P>Metodo relacionado ao botao de atualizar o back-end.
     * 
     * <P>Vai fazer realmente a atualizacao do back-end. Substituir o arquivo
     * existente e fazendo a atualizacao conforme os campos digitados ou
     * recuperados.
     * 
     * @return void
     */
    @FXML
    private void acaoBotaoAtualizarBack() {
        buttonAtualizarBack.setDisable(true);

        if (cmbBdTipo.getValue() != null && !cmbBdTipo.getValue().isEmpty() && textBdUrl.getText() != null && !textBdUrl.getText().trim().isEmpty()
                && textBdUsuario.getText() != null && !textBdUsuario.getText().trim().isEmpty() && textBdSenha.getText() != null
                && !textBdSenha.getText().trim().isEmpty() && textUrlBackendConta.getText() != null && !textUrlBackendConta.getText().trim().isEmpty()
                && textUrlFrontendConta.getText() != null && !textUrlFrontendConta.getText().trim().isEmpty()) {
            try {

                // The database step runs before the WAR is replaced. If it throws, the catch shows
                // the message and the back-end file and its configuration are left untouched.
                new ConexaoUtil().processarAtualizacaoBanco(textBdUsuario.getText(), textBdSenha.getText(), textBdUrl.getText(), cmbBdTipo.getValue());

                progressBarBack.setProgress(0);
                progressBarBack.setProgress(0.33);

                atualizador.atualizarWarBackDestino();
                progressBarBack.setProgress(0.66);

                DadosBack dadosBack = new DadosBack(textBdUrl.getText(), textBdUsuario.getText(), textBdSenha.getText(), cmbBdTipo.getValue(),
                        textUrlBackendConta.getText(), textUrlFrontendConta.getText());
                atualizador.atualizarConfigWarBack(dadosBack);
                progressBarBack.setProgress(1);

                atualizacaoBackConcluida();
            } catch (Exception e) {
                erroAtualizacao(e);
            }
        } else {
            erroCampos();
        }
        buttonAtualizarBack.setDisable(false);

    }

    /**
     * <P>Metodo que exibe uma dialog de erro em caso de algum campo obrigatorio nao preenchido.
     * 
     * @return void
     */
    private void erroCampos() {
        Alert alert = new Alert(AlertType.ERROR);
        alert.setTitle("Erro na atualiza\u00c3\u00a7\u00c3\u00a3o");
        alert.setHeaderText("Campos obrigat\u00c3\u00b3rios");
        alert.setContentText("Todos os campos s\u00c3\u00a3o obrigat\u00c3\u00b3rios.");

        alert.showAndWait();
    }

    /**
     * <P>Metodo que exibe uma dialog de erro com a mensagem da falha de uma atualizacao.
     * 
     * @param e	- excecao lancada pela atualizacao.
     * @return void
     */
    private void erroAtualizacao(Exception e) {
        Alert alert = new Alert(AlertType.ERROR);
        alert.setTitle("Erro na atualiza\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo");
        alert.setHeaderText("Erro");
        alert.setContentText(e.getMessage());
        alert.showAndWait();
    }

    /**
     * <P>Metodo que limpa todos os campos.
     * 
     * @return void
     */
    private void limparCampos() {
        // Clearing the destination here is what forces a new folder choice after every file
        // selection. liberarTab relies on it to disable both tabs.
        atualizador.setDestinoAtualizacao(null);
        labelDestinoAtuazacao.setText("");

        textUrlAlmoxarifado.setText("");

        // The conta URL fields are filled with fixed defaults and disabled, so the user cannot
        // edit them. lerConfig may later overwrite them with values read from the existing WAR.
        textUrlContaFrontend.setText("http://conta.fornecedor.example:7474/conta");
        textUrlContaFrontend.setDisable(true);

        textUrlContaBackend.setText("http://conta.fornecedor.example:7474");
        textUrlContaBackend.setDisable(true);

        textBdUrl.setText("");

        textBdUsuario.setText("");

        textBdSenha.setText("");

        // cmbBdTipo is not re-enabled here. Its enabled state is decided only in lerConfig.
        cmbBdTipo.setValue("");

        textUrlBackendConta.setText("http://conta.fornecedor.example:7474");
        textUrlBackendConta.setDisable(true);

        textUrlFrontendConta.setText("http://conta.fornecedor.example:7474/conta");
        textUrlFrontendConta.setDisable(true);

        // These backup settings on Atualizador are reset along with the form, so nothing from a
        // previous destination is carried over.
        atualizador.setPgDumpCaminho("");

        atualizador.setLocalBkpBanco("");

        atualizador.setBaseUnicoCliente("");

        atualizador.setDiaSemanaFazerBkp("");

        progressBarBack.setProgress(0);
        progressBarFront.setProgress(0);
    }

    /**
     * <P>Metodo que exibe uma mensagem de erro avisando ao usuario sobre ter selecionado o mesmo arquivo para destino da atualizacao.
     * 
     * <P>Esse metodo so vai exibir a mensagem no caso de o arquivo front-end estar dentro da pasta para a qual o usuario escolheu para destinar a atualizacao.
     * 
     * @return void
     */
    private void erroMesmoArquivo() {
        Alert alert = new Alert(AlertType.ERROR);
        alert.setTitle("Erro na atualiza\u00c3\u00a7\u00c3\u00a3o");
        alert.setHeaderText("Mesmo arquivo selecionado");
        alert.setContentText("O destino da atualiza\u00c3\u00a7\u00c3\u00a3o n\u00c3\u00a3o pode ser o mesmo que contem os arquivos da aba \"Nova vers\u00c3\u00a3o\".");

        alert.showAndWait();
    }

    /**
     * <P>Metodo que exibe uma mensagem de erro avisando que o destino da atualizacao é invalido.
     * 
     * @return void
     */
    private void erroDestinoInvalido() {
        Alert alert = new Alert(AlertType.ERROR);
        alert.setTitle("Erro na atualiza\u00c3\u00a7\u00c3\u00a3o");
        alert.setHeaderText("Destino invalido");
        alert.setContentText("O destino da atualiza\u00c3\u00a7\u00c3\u00a3o n\u00c3\u00a3o \u00c3\u00a9 um destino valido, para ser aceito, o destino tem que ser dentro do webapps.");

        alert.showAndWait();
    }

    /**
     * <P>Metodo responsavel por liberar as tabs, para nao permitir a configuracao do arquivo sem ter o caminho de armazenamento definido.
     * 
     * @return void
     */
    public void liberarTab() {
        // The destination button needs at least one new file. With neither file chosen, any stored
        // destination is dropped as well.
        if (atualizador.getFrontNovo() == null && atualizador.getBackNovo() == null) {
            buttonDestinoAtualizacao.setDisable(true);
            atualizador.setDestinoAtualizacao(null);
        } else {
            buttonDestinoAtualizacao.setDisable(false);
        }

        // Each configuration tab needs both its own new file and a destination, so the front tab
        // can be open while the back tab stays closed.
        if (atualizador.getFrontNovo() != null && atualizador.getDestinoAtualizacao() != null) {
            tabConfFront.setDisable(false);
        } else {
            tabConfFront.setDisable(true);
        }

        if (atualizador.getBackNovo() != null && atualizador.getDestinoAtualizacao() != null) {
            tabConfBack.setDisable(false);
        } else {
            tabConfBack.setDisable(true);
        }
    }

    /**
     * <P>Chamada do metodo para recuperar as informacoes para a atualizacao do front e back end a partir dos arquivos existentes no local escolhido para a atualizacao.
     * 
     * <P>Metodo chama os campos, e passa os valores recuperados das configuracoes existentes do arquivos para os mesmos.
     * 
     * <P>Tambem exibe o aviso de arquivo novo com data igual ou inferior ao atual.
     * 
     * @return void
     */
    private void lerConfig() {
        // The existing WARs are looked up by fixed name inside the destination. Both are read even
        // when only one new file was chosen.
        if (atualizador.getDestinoAtualizacao() != null) {
            File frontAtual = new File(atualizador.getDestinoAtualizacao(), "almoxarifado.war");
            // The date warning is shown before the fields are filled from the existing
            // configuration.
            avisoArquivoDataIgualOuInferiorFront(frontAtual);
            DadosFront dadosFront = atualizador.lerConfigFront(frontAtual);
            textUrlAlmoxarifado.setText(dadosFront.getUrlAlmoxarifado());
            textUrlContaFrontend.setText(dadosFront.getUrlContaFrontend());
            textUrlContaBackend.setText(dadosFront.getUrlContaBackend());

            File backAtual = new File(atualizador.getDestinoAtualizacao(), "almoxarifadoBackend.war");
            avisoArquivoDataIgualOuInferiorBack(backAtual);
            DadosBack dadosBack = atualizador.lerConfigBack(backAtual);
            textBdSenha.setText(dadosBack.getBdSenha());

            // When the existing WAR already names a database type, the combo is locked to that
            // type. It is left editable only when the type is null or empty.
            cmbBdTipo.setValue(dadosBack.getBdTipo());
            if (dadosBack.getBdTipo() != null && !dadosBack.getBdTipo().isEmpty()) {
                cmbBdTipo.setDisable(true);
            } else {
                cmbBdTipo.setDisable(false);
            }
            textBdUrl.setText(dadosBack.getBdUrl());

            textBdUsuario.setText(dadosBack.getBdUsuario());

            textUrlBackendConta.setText(dadosBack.getUrlBackendConta());

            textUrlFrontendConta.setText(dadosBack.getUrlFrontendConta());
        }
    }

    /**
     * <P>Metodo que exibe o aviso de atualizacao do front-end com uma data igual ou inferior.
     * 
     * <P>Método que faz uso do getFileAttributeView, dentro do Files, para identificar
     * a data de modificacao do arquivo de destino e do novo arquivo em uso.
     * 
     * <P>Eh exibido o aviso quando o novo arquivo tem data de modificacao igual ou
     * inferior ao arquivo atual.
     * 
     * @param frontAtual	- caminho do arquivo do front-end atual.
     * 
     * @return void
     */
    private void avisoArquivoDataIgualOuInferiorFront(File frontAtual) {
        // The comparison runs only when the destination already holds a WAR and a new file was
        // chosen. Otherwise nothing is shown.
        if (frontAtual.exists() && atualizador.getFrontNovo() != null) {

            BasicFileAttributes viewAtual = null;
            Path pathAtual = Paths.get(frontAtual.getAbsoluteFile().toURI());

            BasicFileAttributes viewNovo = null;
            Path pathNovo = Paths.get(atualizador.getFrontNovo().getAbsoluteFile().toURI());
            try {
                viewAtual = Files.getFileAttributeView(pathAtual, BasicFileAttributeView.class).readAttributes();
                viewNovo = Files.getFileAttributeView(pathNovo, BasicFileAttributeView.class).readAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileTime lastModifiedTimeAtual = viewAtual.lastModifiedTime();
            FileTime lastModifiedTimeNovo = viewNovo.lastModifiedTime();

            // compareTo >= 0 means the current file is as new as or newer than the chosen one. For
            // example, a current file modified later than the new one triggers the warning. The
            // update is not blocked, only flagged.
            if (lastModifiedTimeAtual.compareTo(lastModifiedTimeNovo) >= 0) {
                Alert alert = new Alert(AlertType.WARNING);
                alert.setTitle("Aviso na atualiza\u00c3\u00a7\u00c3\u00a3o");
                alert.setHeaderText("Arquivo selecionado");
                alert.setContentText("O arquivo da atualiza\u00c3\u00a7\u00c3\u00a3o do front-end pode ser de vers\u00c3\u00a3o igual ou inferior ao arquivo atual.");

                alert.showAndWait();
            }
        }
    }

    /**
     * <P>Metodo que exibe o aviso de atualizacao do back-end com uma data igual ou inferior.
     * 
     * <P>Método que faz uso do getFileAttributeView, dentro do Files, para identificar
     * a data de modificacao do arquivo de destino e do novo arquivo em uso.
     * 
     * <P>Eh exibido o aviso quando o novo arquivo tem data de modificacao igual ou
     * inferior ao arquivo atual.
     * 
     * @param backAtual	- caminho do arquivo do back-end atual.
     * 
     * @return void
     */
    private void avisoArquivoDataIgualOuInferiorBack(File backAtual) {
        // Same rule as for the front-end, applied to almoxarifadoBackend.war in the destination
        // folder.
        if (backAtual.exists() && atualizador.getBackNovo() != null) {

            BasicFileAttributes viewAtual = null;
            Path pathAtual = Paths.get(backAtual.getAbsoluteFile().toURI());

            BasicFileAttributes viewNovo = null;
            Path pathNovo = Paths.get(atualizador.getBackNovo().getAbsoluteFile().toURI());
            try {
                viewAtual = Files.getFileAttributeView(pathAtual, BasicFileAttributeView.class).readAttributes();
                viewNovo = Files.getFileAttributeView(pathNovo, BasicFileAttributeView.class).readAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileTime lastModifiedTimeAtual = viewAtual.lastModifiedTime();
            FileTime lastModifiedTimeNovo = viewNovo.lastModifiedTime();

            // The warning appears when the current back-end file's modification time is equal to
            // or later than the new file's.
            if (lastModifiedTimeAtual.compareTo(lastModifiedTimeNovo) >= 0) {
                Alert alert = new Alert(AlertType.WARNING);
                alert.setTitle("Aviso na atualiza\u00c3\u00a7\u00c3\u00a3o");
                alert.setHeaderText("Arquivo selecionado");
                alert.setContentText("O arquivo da atualiza\u00c3\u00a7\u00c3\u00a3o do back-end pode ser de vers\u00c3\u00a3o igual ou inferior ao arquivo atual.");

                alert.showAndWait();
            }
        }
    }

    /**
     * <P>Metodo que exibe a mensagem de atualizacao do front-end concluida.
     * 
     * <P>Apenas para informar ao usuario que a atualizacao do front-end foi concluida com sucesso.
     * 
     * @return void
     */
    private void atualizacaoFrontConcluida() {
        Alert alert = new Alert(AlertType.INFORMATION);
        alert.setTitle("Atualiza\u00c3\u00a7\u00c3\u00a3o do front-end");
        alert.setHeaderText("Atualiza\u00c3\u00a7\u00c3\u00a3o concluida");
        alert.setContentText("Atualiza\u00c3\u00a7\u00c3\u00a3o do front-end foi conclu\u00c3\u00adda com sucesso.");

        alert.showAndWait();
    }

    /**
     * <P>Metodo que exibe a mensagem de atualizacao do back-end concluida.
     * 
     * <P>Apenas para informar ao usuario que a atualizacao do back-end foi concluida com sucesso.
     * 
     * @return void
     */
    private void atualizacaoBackConcluida() {
        Alert alert = new Alert(AlertType.INFORMATION);
        alert.setTitle("Atualiza\u00c3\u00a7\u00c3\u00a3o do back-end");
        alert.setHeaderText("Atualiza\u00c3\u00a7\u00c3\u00a3o conclu\u00c3\u00adda");
        alert.setContentText("Atualiza\u00c3\u00a7\u00c3\u00a3o do back-end foi conclu\u00c3\u00adda com sucesso.");

        alert.showAndWait();
    }

}
