/*
 * Carries the six back-end connection settings between lerConfigBack and streamCopyConfigWarBack.
 * The getters for bdUrl and both account URLs fall back to fixed defaults when the field is null
 * or blank, so those lines are never written empty. The other three getters return the raw value,
 * which may be null.
 */
package br.com.seltebex.atualizador;

public class DadosBack {
	
	private String bdUrl;
	
	private String bdUsuario;
	
	private String bdSenha;
	
	private String bdTipo;
	
	private String urlBackendConta;
	
	private String urlFrontendConta;
	
	public String getBdUrl() {
		// A value of only spaces also counts as missing and yields the local PostgreSQL default; a
		// non-blank value is returned untrimmed.
		if (bdUrl != null && !bdUrl.trim().isEmpty()) return bdUrl;
		return "jdbc:postgresql://localhost:5432/almoxarifado";
	}
	
	public void setBdUrl(String bdUrl) {
		this.bdUrl = bdUrl;
	}
	
	public String getBdUsuario() {
		return bdUsuario;
	}
	
	public void setBdUsuario(String bdUsuario) {
		this.bdUsuario = bdUsuario;
	}
	
	public String getBdSenha() {
		return bdSenha;
	}
	
	public void setBdSenha(String bdSenha) {
		this.bdSenha = bdSenha;
	}
	
	public String getBdTipo() {
		return bdTipo;
	}
	
	public void setBdTipo(String bdTipo) {
		this.bdTipo = bdTipo;
	}
	
	public String getUrlBackendConta() {
		if (urlBackendConta != null && !urlBackendConta.trim().isEmpty()) return urlBackendConta;
		return "http://conta.sistema.example:7474";
	}

	public void setUrlBackendConta(String urlBackendConta) {
		this.urlBackendConta = urlBackendConta;
	}

	public String getUrlFrontendConta() {
		if (urlFrontendConta != null && !urlFrontendConta.trim().isEmpty()) return urlFrontendConta;
		return "http://conta.sistema.example:7474/conta";
	}

	public void setUrlFrontendConta(String urlFrontendConta) {
		this.urlFrontendConta = urlFrontendConta;
	}

	public DadosBack(String bdUrl, String bdUsuario, String bdSenha, String bdTipo, String urlBackendConta,
			String urlFrontendConta) {
		this.bdUrl = bdUrl;
		this.bdUsuario = bdUsuario;
		this.bdSenha = bdSenha;
		this.bdTipo = bdTipo;
		this.urlBackendConta = urlBackendConta;
		this.urlFrontendConta = urlFrontendConta;
	}
	
	/**
	 * All fields start null, so the three defaulting getters return their defaults until a value
	 * is set.
	 */
	public DadosBack() {
		
	}
}
