/*
 * Downloads a captcha image from a full URL and returns a CaptchaDto holding the decoded Bitmap
 * and the id from the X-Captcha-ID response header. Unlike the REST command classes, it builds the
 * request itself. It runs a connectivity check, gets a RestTemplate from the factory, then sends a
 * GET that reads the body as raw bytes.
 */
package ru.pelraro.games.command;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.sql.SQLException;

import org.json.JSONException;
import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import ru.pelraro.games.dto.CaptchaDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.RestTemplateFactory;

public class GetCaptchaCommand implements Command<CaptchaDto> {

	private final String mUrl;

	public GetCaptchaCommand(String url) {
		mUrl = url;
	}

	@Override
	public CaptchaDto execute(Context context) throws SQLException,
			UnsupportedEncodingException, InternetConnectionException,
			JSONException, TransportException, ServiceException,
			RestClientException {
		ConnectivityUtil.internetConnectionNotAvailible(context);
		RestTemplate restTemplate = RestTemplateFactory
				.getRestTemplateInstance(context);

		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
		requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				null, requestHeaders);


		// URI.create uses mUrl as given, with no template expansion, so the URL must already be
		// encoded. An invalid string throws IllegalArgumentException.
		ResponseEntity<byte[]> responseEntity = restTemplate.exchange(URI.create(mUrl), HttpMethod.GET,
				requestEntity, byte[].class );
		final byte[] imageBytes =  responseEntity.getBody();
        // decodeByteArray returns null when the bytes are not a decodable image, so the DTO can
        // then carry a null Bitmap.
        final Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        CaptchaDto captcha = new CaptchaDto();
        captcha.setBitmap( bmp );
        // getFirst returns null when the response lacks this header, leaving the captcha without
        // an id.
        captcha.setId(responseEntity.getHeaders().getFirst("X-Captcha-ID"));


		return captcha;


	}

}
