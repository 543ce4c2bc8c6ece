/*
 * Builds a fresh Apache HttpClient for each request from the endpoint properties, then sends one
 * GET or POST through it and returns what the caller's ResponseHandler produces. Each request goes
 * through executeRequest: it adds headers from JiraRestUtil, builds a client with timeouts and
 * optional proxy and certificate settings, executes, and closes the client. The `useProxy` and
 * `trustAnySSLCertificate` properties switch on the optional proxy and certificate handling.
 * Transport failures become InvalidInputException or RuntimeException, so callers get no checked
 * exceptions.
 */
package com.ca.cdd.jiracloud.utils;

import com.ca.cdd.jiracloud.exceptions.InvalidInputException;
import com.ca.cdd.plugins.shared.exceptions.PluginInvalidInputException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestClient {
    private static final Logger LOG = LoggerFactory.getLogger(RestClient.class);

    /**
     * Every member is static, so the private constructor stops instances from being created.
     */
    private RestClient() {
    }

    /**
     * A new client is built for every call from the same property map, so a changed proxy or
     * certificate setting takes effect on the next request.
     */
    private static CloseableHttpClient getClient(final Map<String, String> endpointProperties) {
        final RequestConfig.Builder configBuilder = setTimeoutToAPICall(Constants.DEFAULT_CONNECTION_TIMEOUT, Constants.DEFAULT_READ_TIMEOUT);
        final HttpClientBuilder clientBuilder = HttpClients.custom();
        addProxyIfSpecified(configBuilder, clientBuilder, endpointProperties);
        // The proxy is stored on configBuilder, so the config must be built only after
        // addProxyIfSpecified, or the proxy would be lost.
        clientBuilder.setDefaultRequestConfig(configBuilder.build());
        trustAnySSLIfSpecified(clientBuilder, endpointProperties);
        return clientBuilder.build();
    }

    /**
     * Boolean.parseBoolean is true only for a case-insensitive "true", so a missing or misspelled
     * key keeps the default socket factory. Any failure while building the SSL context becomes an
     * unchecked RuntimeException that carries the original message.
     */
    private static void trustAnySSLIfSpecified(final HttpClientBuilder clientBuilder,
                                        final Map<String, String> endpointProperties) {
        final boolean trustAnySSLCertificate = Boolean.parseBoolean(endpointProperties.get("trustAnySSLCertificate"));
        LOG.debug("Trust any SSL Certificate: [{}]", trustAnySSLCertificate);
        if (!trustAnySSLCertificate) {
            LOG.info("Using default Http Client.");
            return;
        }

        LOG.info("Using Trust any SSL Certificate Http Client.");
        try {
            clientBuilder.setSSLSocketFactory(createSSLConnectionFactory());
        } catch (Exception e) {
            LOG.error("An error occurred while trying to set SSL connection factory to client builder. Error is: [{}].", e.getMessage(), e);
            throw new RuntimeException(String.format("An error occurred while trying to trust any SSL connection. Error is: [%s]", e.getMessage()));
        }
    }

    /**
     * Does nothing unless `useProxy` parses as true. Only the proxy URL's host and port reach
     * HttpHost, so its scheme and path are not used, and HttpHost falls back to plain http. A
     * blank URL gives PluginMissingInputException, and an unparsable one gives
     * PluginInvalidInputException with MALFORMED_URL.
     */
    private static void addProxyIfSpecified(final RequestConfig.Builder configBuilder,
                                            final HttpClientBuilder clientBuilder,
                                            final Map<String, String> endpointProperties) {
        final boolean useProxy = Boolean.parseBoolean(endpointProperties.get("useProxy"));
        LOG.info("Use proxy: [{}].", useProxy);
        if (useProxy) {
            final String proxyUrl = endpointProperties.get("proxyServerUrl");
            if (StringUtils.isBlank(proxyUrl)) {
                throw new PluginMissingInputException("proxyUrl");
            }

            try {
                URL pUrl = new URL(proxyUrl);
                // URL.getPort() returns -1 when the proxy URL has no explicit port, and that -1 is
                // passed to HttpHost as it is.
                final HttpHost proxyHost = new HttpHost(pUrl.getHost(), pUrl.getPort());
                configBuilder.setProxy(proxyHost);
                LOG.debug("Proxy: [{}] added to client.", proxyHost);

                final String proxyUsername = endpointProperties.get("proxyServerUsername");
                final String proxyPassword = endpointProperties.get("proxyServerPassword");
                // Proxy credentials are registered only when both username and password are
                // non-blank, and they are scoped to the proxy host. If either is blank, the proxy
                // is used without authentication.
                if (StringUtils.isNoneBlank(proxyUsername, proxyPassword)) {
                    clientBuilder.setDefaultCredentialsProvider(createCredentialsProvider(proxyHost, proxyUsername, proxyPassword));
                    LOG.debug("Proxy credentials: [{}/{}] added to client.", proxyUsername, "******");
                }
            } catch (MalformedURLException e) {
                LOG.error("An error occurred while trying to add proxy details, Error is: [{}]", e.getMessage(), e);
                throw new PluginInvalidInputException("Proxy URL", proxyUrl,
                        PluginInvalidInputException.InvalidationReason.MALFORMED_URL);
            }
        }
    }

    /**
     * Returns null when either value is blank. The one caller has already checked both values, so
     * it always gets a provider here.
     */
    private static CredentialsProvider createCredentialsProvider(final HttpHost httpHost, final String username, final String password) {
        CredentialsProvider credProvider = null;
        if (StringUtils.isNoneBlank(username, password)) {
            credProvider = new BasicCredentialsProvider();
            AuthScope scope = new AuthScope(httpHost);
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            credProvider.setCredentials(scope, creds);
        }
        return credProvider;
    }

    /**
     * Takes values in seconds and converts them to milliseconds for HttpClient; for example, 30
     * becomes 30000 ms. The connection-request timeout, which is the wait for a pooled connection,
     * reuses the connection timeout value.
     */
    private static RequestConfig.Builder setTimeoutToAPICall(final int connectionTimeout,
                                                             final int readTimeout) {
        LOG.debug("Connection timeout set to: [{}] second(s)", connectionTimeout);
        LOG.debug("Connection Request timeout set to: [{}] second(s)", connectionTimeout);
        LOG.debug("Socket/Read timeout set to: [{}] second(s)", readTimeout);
        return RequestConfig
                .custom()
                .setConnectTimeout(connectionTimeout * 1000)
                .setConnectionRequestTimeout(connectionTimeout * 1000)
                .setSocketTimeout(readTimeout * 1000);
    }

    /**
     * A null keystore keeps the default trust store, and TrustSelfSignedStrategy also accepts
     * single-certificate self-signed chains. NoopHostnameVerifier accepts any host name on the
     * certificate.
     */
    private static SSLConnectionSocketFactory createSSLConnectionFactory() throws Exception {
        LOG.debug("Setting Trust Self Signed Strategy. Disabling Hostname Verification.");
        final SSLContextBuilder builder = new SSLContextBuilder();
        builder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
        return new SSLConnectionSocketFactory(builder.build(), new NoopHostnameVerifier());
    }

    /**
     * Query parameters are merged into the URL before the request is sent, and the result type is
     * whatever responseHandler returns.
     */
    static <T> T executeGet(final String url,
                            final Map<String, String> endpointProperties,
                            final Map<String, String> requestParams, final ResponseHandler<T> responseHandler) {
        return executeRequest(url, endpointProperties, getRequestGet(url, requestParams), responseHandler);
    }

    /**
     * Posts entity with a JSON Content-Type. A null entity sends the POST with no body.
     */
    static <T> T executePost(final String url,
                             final Map<String, String> endpointProperties,
                             final HttpEntity entity, final ResponseHandler<T> responseHandler) {
        return executeRequest(url, endpointProperties, getRequestPost(url, entity), responseHandler);
    }

    /**
     * Uses addHeader, so existing headers with the same name are kept rather than replaced. It
     * then logs every header on the message, including ones set earlier, and masks Authorization
     * and Private-Token values case-insensitively. A null map adds and logs nothing.
     */
    public static void addHeaders(final HttpMessage requestMessage, final Map<String, String> headers) {
        if (headers != null) {
            headers.forEach(requestMessage::addHeader);
            Stream.of(requestMessage.getAllHeaders())
                    .map(header -> (!header.getName().equalsIgnoreCase("Authorization") && !header.getName().equalsIgnoreCase("Private-Token")) ?
                            header.getName() + ": " + header.getValue() : header.getName() + ": *****")
                    .forEach(headerString -> LOG.info("Header: {}", headerString));
        }
    }

    /**
     * url is used only in log and error messages; the request already carries its own URI. Headers
     * come from the endpoint properties and are added before the client is created.
     */
    static <T> T executeRequest(final String url,
                                final Map<String, String> endpointProperties,
                                final HttpRequestBase request, final ResponseHandler<T> responseHandler) {
        Map<String, String> headers = JiraRestUtil.getHeaders(endpointProperties);

        addHeaders(request, headers);
        // The try-with-resources closes the client after the handler has consumed the response, so
        // the handler must read everything it needs inside execute.
        try (CloseableHttpClient client = getClient(endpointProperties)) {
            LOG.debug("Calling URL: [{}].", request.getRequestLine());
            return client.execute(request, responseHandler);
        } catch (UnknownHostException e) {
            LOG.error("Failed to execute - unknown host", e);
            throw new InvalidInputException(String.format("Unknown host: [%s]", e.getMessage()));
        } catch (HttpHostConnectException e) {
            LOG.error("Failed to connect to host due to = '{}'", e.getMessage(), e);
            throw new InvalidInputException(e.getMessage());
        } catch (ClientProtocolException e) {
            LOG.error("Failed to execute request to url = '{}'", url, e);
            // Picks the exception's own message first, then its cause's message, and falls back to
            // "Client protocol error" when both are null.
            String message = null;
            if (e.getMessage() != null) {
                message = e.getMessage();
            } else if (e.getCause() != null) {
                message =  e.getCause().getMessage();
            }
            throw new InvalidInputException(Optional.ofNullable(message).orElse("Client protocol error"));
        } catch (IOException e) {
            LOG.error("Failed to execute request to url = '{}' due to = '{}'", url, e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Only POST requests get the JSON Content-Type header here; GET requests get an Accept header
     * instead.
     */
    private static HttpRequestBase getRequestPost(final String urlPath,
                                                  final HttpEntity entity) {
        LOG.debug("Url: [{}]", urlPath);

        final HttpPost request = new HttpPost(urlPath);
        if (entity != null) {
            request.setEntity(entity);
        }

        addCrumbsToRequest(request);
        return request;
    }

    /**
     * An unparsable URL raises InvalidInputException rather than URISyntaxException.
     */
    public static HttpRequestBase getRequestGet(final String urlPath,
                                                final Map<String, String> requestParams) {
        String urlWithParam = null;

        try {
            urlWithParam = addUrlParameters(urlPath, requestParams);
        } catch (URISyntaxException e) {
            LOG.error("Failed to execute - invalid url = '{}' due to = '{}'", urlPath, e.getMessage(), e);
            throw new InvalidInputException(e.getMessage());
        }

        HttpGet request = new HttpGet(urlWithParam);
        // If the endpoint headers also contain Accept, addHeaders later adds a second Accept
        // header instead of replacing this one.
        request.addHeader("Accept", "application/json");
        return request;
    }

    /**
     * setParameter overrides a parameter already present in the URL; for example, ?a=1 with {a=2}
     * yields a=2. toASCIIString percent-encodes any non-ASCII characters.
     */
    private static String addUrlParameters(final String url, final Map<String, String> urlParams) throws URISyntaxException {
        URIBuilder builder = new URIBuilder(url);
        if (urlParams != null) {
            urlParams.forEach(builder::setParameter);
        }
        return builder.build().toASCIIString();
    }

    /**
     * setHeader replaces any Content-Type already on the request, and endpoint headers are added
     * afterwards with addHeader.
     */
    private static void addCrumbsToRequest(final HttpRequestBase request) {
        request.setHeader(new BasicHeader("Content-Type", "application/json"));
    }
}
