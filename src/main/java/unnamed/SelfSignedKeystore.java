/*
 * Supplies a signing private key and its X.509 certificate from a PKCS12 keystore file in the
 * given directory. When the file exists, the entry is loaded and returned as is. Otherwise a
 * 2048-bit RSA pair is generated and a self-signed certificate is assembled from a distinguished
 * name, a to-be-signed structure and a signature; the new key and certificate are written to the
 * file before being returned. The keystore and the key entry use an empty password, and any
 * failure escapes unchecked through sneakyThrow.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class SelfSignedKeystore {
    public static final VersionTag versionTwo = new VersionTag(2);
    public static final VersionTag versionOne = new VersionTag(1);

    /**
     * Returns a pair of the private key and the certificate. Later calls read both from the
     * keystore, so the first call fixes the identity for as long as the file stays.
     */
    public static final Pair2 loadOrCreateKeystore(File dataDir) {
        try {
            File keystoreFile = new File(dataDir, "demoapp-sign-v3.jks");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            if (keystoreFile.exists()) {
                FileInputStream inputStream = new FileInputStream(keystoreFile);
                // If loading fails, closeFinally closes the stream with the failure attached and
                // the failure is rethrown; on success the stream is closed explicitly below.
                try {
                    keyStore.load(inputStream, new char[0]);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        Navigation.closeFinally(inputStream, th);
                    }
                }
                inputStream.close();
                // The entry is read under a fixed alias and cast directly, so an entry of another
                // kind makes the casts fail with ClassCastException.
                Key key = keyStore.getKey("demokey", new char[0]);
                PrivateKey privateKey = (PrivateKey) key;
                Certificate storedCertificate = keyStore.getCertificate("demokey");
                X509Certificate x509Certificate = (X509Certificate) storedCertificate;
                return new Pair2(privateKey, x509Certificate);
            }

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            keyPairGenerator.initialize(2048);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            long currentTimeMillis = System.currentTimeMillis();
            // Validity starts one day (86400000 ms) before now, so a verifier whose clock runs up
            // to a day behind already accepts the certificate.
            Date startDate = new Date(currentTimeMillis - 86400000L);
            // 946080000000 ms is 10950 days, which is thirty 365-day years after the current time.
            Date endDate = new Date(946080000000L + currentTimeMillis);

            Object styleRef = DistinguishedName.defaultStyle;
            NameStyle style = DistinguishedName.defaultStyle;
            NameBuilder builder = new NameBuilder(20, false);
            builder.rdnList = new Vector<>();
            // The builder collects relative names in rdnList and resolves attribute type names
            // through style.
            builder.style = style;

            // Split the directory string at unquoted, unescaped commas into relative names
            int index = -1;
            while (true) {
                String part;
                // Once index reaches the bound, the part is null and the outer loop ends;
                // otherwise the next part starts just after the previous separator.
                if (index < 26) {
                    int start = index + 1;
                    boolean escaped = false;
                    boolean quoted = false;
                    while (true) {
                        if (++index < 26) {
                            char ch = "".charAt(index);
                            // Inside the scan a backslash escapes the next character and double
                            // quotes toggle a quoted run. Only a comma outside both ends the part,
                            // so a value such as a\,b or "a,b" stays whole.
                            if (escaped) {
                                escaped = false;
                                continue;
                            }
                            if (ch == '"') {
                                quoted = !quoted;
                                continue;
                            }
                            if (quoted) {
                                continue;
                            }
                            if (ch == '\\') {
                                escaped = true;
                                continue;
                            }
                            if (ch != ',') {
                                continue;
                            }
                        } else if (escaped || quoted) {
                            // Reaching the end with a dangling backslash or an unclosed quote
                            // makes the whole name invalid, and the method returns null.
                            Failures.fail("badly formatted directory string");
                            return null;
                        }
                        // The part excludes the separator; at the end of the string it runs to the
                        // last character.
                        part = "".substring(start, index);
                        break;
                    }
                } else {
                    part = null;
                }
                if (part == null) {
                    break;
                }
                if (part.indexOf('+') >= 0) {
                    // Multi-valued relative name: type=value pairs joined by '+'
                    Tokenizer tokenizer = new Tokenizer(part, '+');
                    String token = tokenizer.nextToken();
                    if (token != null) {
                        // More input after the first token means several '+'-separated pairs;
                        // CN=a+O=b gives two types and two values grouped into one Rdn. Otherwise
                        // the single token is added as an ordinary attribute.
                        if (tokenizer.index < part.length()) {
                            Vector types = new Vector<>();
                            Vector values = new Vector<>();
                            do {
                                Tokenizer pairTokenizer = new Tokenizer(token, '=');
                                String typeName = NameParser.readPart(pairTokenizer, true);
                                String rawValue = NameParser.readPart(pairTokenizer, false);
                                // Each type name is trimmed and mapped to an ObjectId by the
                                // style, and each raw value is unescaped.
                                ObjectId type = style.attributeType(typeName.trim());
                                String value = NameParser.unescape(rawValue);
                                types.addElement(type);
                                values.addElement(value);
                                token = tokenizer.nextToken();
                            } while (token != null);
                            int typeCount = types.size();
                            ObjectId[] typeArray = new ObjectId[typeCount];
                            for (int k = 0; k != typeCount; k++) {
                                typeArray[k] = (ObjectId) types.elementAt(k);
                            }
                            int valueCount = values.size();
                            String[] valueArray = new String[valueCount];
                            for (int k = 0; k != valueCount; k++) {
                                valueArray[k] = (String) values.elementAt(k);
                            }
                            // Values are encoded according to their own type, then paired with the
                            // types index by index.
                            Encodable[] encodedValues = new Encodable[valueCount];
                            for (int k = 0; k != valueCount; k++) {
                                encodedValues[k] = ValueEncoder.encode(typeArray[k], valueArray[k]);
                            }
                            TypeAndValue[] pairs = new TypeAndValue[typeCount];
                            for (int k = 0; k != typeCount; k++) {
                                pairs[k] = new TypeAndValue(typeArray[k], encodedValues[k]);
                            }
                            Vector rdnList = (Vector) builder.rdnList;
                            Rdn rdn = new Rdn();
                            EncodedSet set = new EncodedSet(pairs, 0);
                            set.cachedLength = -1;
                            rdn.values = set;
                            rdnList.addElement(rdn);
                        } else {
                            NameParser.addAttribute(style, builder, token);
                        }
                        continue;
                    }
                    Failures.fail("badly formatted directory string");
                    return null;
                }
                // A part without '+' becomes one single-valued relative name.
                NameParser.addAttribute(style, builder, part);
            }

            Vector rdnList = (Vector) builder.rdnList;
            int rdnCount = rdnList.size();
            Rdn[] rdns = new Rdn[rdnCount];
            for (int k = 0; k != rdnCount; k++) {
                rdns[k] = (Rdn) rdnList.elementAt(k);
            }
            NameStyle builderStyle = (NameStyle) builder.style;
            // The names are collected into an array in insertion order and cloned before the final
            // name is built with the same style.
            Rdn[] rdnCopy = (Rdn[]) new DistinguishedName(builderStyle, rdns).rdns.clone();
            DistinguishedName name = new DistinguishedName(style, rdnCopy);
            name.style = style;

            // The serial number is the creation time in milliseconds.
            BigInteger serialNumber = BigInteger.valueOf(currentTimeMillis);
            PublicKeyInfo subjectPublicKeyInfo = PublicKeyInfo.of(keyPair.getPublic().getEncoded());
            TimeValue startTime = new TimeValue(startDate);
            TimeValue endTime = new TimeValue(endDate);

            TbsBuilder tbsGenerator = new TbsBuilder();
            // Version value 2 inside explicit tag 0 marks an X.509 v3 certificate.
            AsnInteger versionNumber = new AsnInteger(2L);
            tbsGenerator.version = new TaggedValue(true, 0, versionNumber, 0);
            tbsGenerator.serialNumber = new AsnInteger(serialNumber);
            // Issuer and subject are the same name, which makes the certificate self-signed.
            tbsGenerator.issuer = name;
            tbsGenerator.startTime = startTime;
            tbsGenerator.endTime = endTime;
            tbsGenerator.subject = name;
            tbsGenerator.publicKeyInfo = subjectPublicKeyInfo;

            ExtensionsBuilder extGen = new ExtensionsBuilder();

            SignerBuilder contentSignerBuilder = new SignerBuilder();
            PrivateKey privateKey = keyPair.getPrivate();
            String sigAlgName = contentSignerBuilder.algorithm;
            AlgorithmId sigAlgId;
            Signature signature;
            SignatureStream signatureStream;
            try {
                AlgorithmId resolvedAlgId;
                // Algorithm names in the key-derived set, compared after normalizing, take their
                // identifier from the private key's own encoding; other names are looked up by
                // name.
                if (SignerBuilder.keyDerivedAlgorithms.contains(TextUtil.normalize(sigAlgName))) {
                    resolvedAlgId = KeyInfo.of(privateKey.getEncoded()).algorithm;
                } else {
                    Object finder = AlgorithmFinder.instance;
                    resolvedAlgId = AlgorithmFinder.find(sigAlgName);
                }
                contentSignerBuilder.algorithmId = resolvedAlgId;
                sigAlgId = contentSignerBuilder.algorithmId;
                signature = contentSignerBuilder.helper.createSignature(sigAlgId);
                signature.initSign(privateKey);
                signatureStream = new SignatureStream();
                signatureStream.signature = signature;
            } catch (GeneralSecurityException e) {
                String message = "cannot create signer: " + e.getMessage();
                OperatorException exception = new OperatorException(message);
                exception.wrapped = e;
                throw exception;
            }

            CertificateConverter converter = new CertificateConverter(8);
            tbsGenerator.signatureAlgorithm = sigAlgId;

            // Extension handling runs only when extensions were added. A delta certificate
            // descriptor is rebuilt against the current to-be-signed data and replaced in place.
            // The built extensions are then attached, and a critical marker extension sets
            // criticalMarkerFound.
            if (!extGen.orderedTypes.isEmpty()) {
                ObjectId deltaType = Extension.deltaCertificateDescriptor;
                Hashtable extensionTable = extGen.table;
                if (extensionTable.containsKey(deltaType)) {
                    Extension deltaExtension = (Extension) extensionTable.get(deltaType);
                    AsnPrimitive parsedValue = deltaExtension.parsedValue();
                    DeltaDescriptor descriptor;
                    if (parsedValue != null) {
                        AsnSequence deltaSequence = AsnSequence.of(parsedValue);
                        descriptor = new DeltaDescriptor(deltaSequence);
                    } else {
                        descriptor = null;
                    }
                    try {
                        extGen.replace(deltaType, deltaExtension.critical,
                                descriptor.rebuild(tbsGenerator.build(), extGen.build()));
                    } catch (IOException e) {
                        Failures.failWith("unable to replace deltaCertificateDescriptor: ", e.getMessage());
                        return null;
                    }
                }
                Extensions extensions = tbsGenerator.extensions = extGen.build();
                ObjectId markerType = Extension.markerType;
                Extension marker = (Extension) extensions.table.get(markerType);
                if (marker != null && marker.critical) {
                    tbsGenerator.criticalMarkerFound = true;
                }
            }

            X509Certificate[] certificates;
            CertificateHolder holder;
            try {
                TbsCertificate tbsCertificate = tbsGenerator.build();
                certificates = new X509Certificate[1];
                // The encoded to-be-signed structure is written to signatureStream, which holds
                // the initialized Signature; sign() then produces the signature bytes.
                tbsCertificate.toPrimitive().encodeTo(signatureStream);
                signatureStream.close();
                byte[] signatureBytes;
                try {
                    signatureBytes = signature.sign();
                } catch (SignatureException e) {
                    String message = "exception obtaining signature: " + e.getMessage();
                    throw new SignatureFailure(message, e);
                }
                // The certificate is the sequence of to-be-signed data, signature algorithm and
                // signature bit string, in the order X.509 requires.
                EncodableList elements = new EncodableList((byte) 0, 0);
                elements.add(tbsCertificate);
                elements.add(sigAlgId);
                elements.add(new BitString(0, signatureBytes));
                EncodedSequence certificateSequence = new EncodedSequence(elements, false);
                certificateSequence.cachedLength = -1;
                CertificateStructure structure = CertificateStructure.of(certificateSequence);
                holder = new CertificateHolder(structure);
            } catch (IOException e) {
                // Encoding failures surface as IllegalArgumentException, with the cause kept.
                throw new IllegalArgumentException("cannot produce certificate signature", e);
            }

            // The converted certificate is returned and also becomes the single-entry chain stored
            // with the key.
            X509Certificate certificate = certificates[0] = converter.convert(holder);
            // load(null, null) initializes the keystore as empty before the new entry is added.
            keyStore.load(null, null);
            keyStore.setKeyEntry("demokey", keyPair.getPrivate(), new char[0], certificates);
            FileOutputStream outputStream = new FileOutputStream(keystoreFile);
            // The same close-and-rethrow handling as on loading.
            try {
                keyStore.store(outputStream, new char[0]);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    Navigation.closeFinally(outputStream, th);
                }
            }
            outputStream.close();
            PrivateKey generatedKey = keyPair.getPrivate();
            return new Pair2(generatedKey, certificate);
        } catch (Throwable undeclared) {
            // Checked exceptions from I/O, key generation or signing leave the method unchanged
            // and undeclared.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown as is and the declared
        // RuntimeException return is never produced.
        throw (T) thrown;
    }
}
