/*
 * Carries the three front-end URLs between lerConfigFront and streamCopyConfigWarFront. Both
 * account-URL getters fall back to fixed defaults when the field is null or blank. urlAlmoxarifado
 * has no default and may stay null.
 */
package br.com.seltebex.atualizador;

public class DadosFront {
	
	private String urlAlmoxarifado;
	
	private String urlContaFrontend;
	
	private String urlContaBackend;
	
	/**
	 * With no default here, a missing value reaches config.json as the text null.
	 */
	public String getUrlAlmoxarifado() {
		return urlAlmoxarifado;
	}
	
	public void setUrlAlmoxarifado(String urlAlmoxarifado) {
		this.urlAlmoxarifado = urlAlmoxarifado;
	}
	
	public String getUrlContaFrontend() {
		if (urlContaFrontend != null && !urlContaFrontend.trim().isEmpty()) return urlContaFrontend;
		return "http://conta.sistema.example:7474/conta";
	}
	
	public void setUrlContaFrontend(String urlContaFrontend) {
		this.urlContaFrontend = urlContaFrontend;
	}
	
	public String getUrlContaBackend() {
		if (urlContaBackend != null && !urlContaBackend.trim().isEmpty()) return urlContaBackend;
		return "http://conta.sistema.example:7474";
	}
	
	public void setUrlContaBackend(String urlContaBackend) {
		this.urlContaBackend = urlContaBackend;
	}

	public DadosFront(String urlAlmoxarifado, String urlContaFrontend, String urlContaBackend) {
		this.urlAlmoxarifado = urlAlmoxarifado;
		this.urlContaFrontend = urlContaFrontend;
		this.urlContaBackend = urlContaBackend;
	}
	
	public DadosFront() {
		
	}
}
