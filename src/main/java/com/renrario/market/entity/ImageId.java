/*
 * Holds only an image id, optionally copied from a ServerImage's pic id.
 */
package com.renrario.market.entity;

public class ImageId {
	private String id;

	public ImageId(){
		
	}
	
	public ImageId(ServerImage serverImage){
		setId(serverImage.getPic_id());
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
